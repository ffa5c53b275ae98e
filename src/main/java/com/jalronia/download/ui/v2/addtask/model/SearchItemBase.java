/*
 * Empty base class that SearchItem extends; it declares no members.
 */
package com.jalronia.download.ui.v2.addtask.model;

public class SearchItemBase {
}
