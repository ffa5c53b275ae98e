/*
 * Accepts a UserInfo2 result but keeps nothing, so instances carry no data.
 */
package com.jalronia.download.event;

import com.jalronia.download.entity.UserInfo2;

public class EntityHolder {

    public EntityHolder(UserInfo2 result) {
    }

}
