/*
 * Holds one group of the recommendation list: the name shown on its row and whether the group's
 * check mark is set.
 */
package com.dordador.recommend;

/**
 * 推荐列表的一个分组
 */
public final class AppGroup {
    private String name = null;
    private boolean checked = false;

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final boolean isChecked() {
        return checked;
    }

    public final void setChecked(boolean checked) {
        this.checked = checked;
    }
}
