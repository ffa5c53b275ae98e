/*
 * Maps five fixed view ids to tab indexes 0 to 4 through a chain of equality checks, and returns
 * -1 for any other id.
 */
package com.jalronia.download.api;

/**
 * 将标签页视图ID转换为标签页索引
 */
public class TabIndexMapper {

    /**
     * 根据标签页视图ID返回对应的索引
     *
     * @param id 标签页视图ID
     * @return 对应的索引，范围为 0-4；若 ID 无效，则返回 -1
     */
    public static int toTabIndex(int id) {
        return id == 2131297052 ? 4 :
                id == 2131297051 ? 3 :
                        id == 2131297050 ? 2 :
                                id == 2131297048 ? 1 :
                                        id == 2131297049 ? 0 :
                                                -1;
    }
}
