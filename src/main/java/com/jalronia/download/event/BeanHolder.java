/*
 * Wraps one CloudFileItem given at construction and exposes it read-only through getBean.
 */
package com.jalronia.download.event;

import com.jalronia.download.bean.CloudFileItem;

public class BeanHolder {

    private CloudFileItem bean;

    public BeanHolder(CloudFileItem bean) {
        this.bean = bean;
    }

    public CloudFileItem getBean() {
        return bean;
    }

}
