/*
 * Stand-in for the QQ open SDK's UiError (com.tencent.tauth, not served). The sign-in stand-in
 * never fails, so nothing creates one.
 */
package com.tencent.tauth;

public class UiError {
}
