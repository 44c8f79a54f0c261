/*
 * Abstract view holder for adapter rows: the constructor builds the row through the subclass's
 * initView and tags the view with this holder. getRootView records the shared list and index
 * before returning that view. setData stores the item and then calls refreshView.
 */
package com.ralnoro.iwawadraw.holder;

import android.view.View;

import java.util.List;

public abstract class BaseHolder<T> {
    /**
     * 指向Holder子类的根布局
     */
    public View view;
    /**
     * 数据的数组
     */
    public List<String> mData;
    /**
     * View里面绑定的数据
     */
    public T data;
    /**
     * 数据的下标
     */
    public int position;

    /**
     * 初始化holder的时候就进行初始化view
     */
    public BaseHolder() {
        // initView runs inside super(), before any subclass constructor body, so it must not
        // depend on fields that the subclass constructor assigns.
        view = initView();
        //设置tag
        view.setTag(this);
    }

    /**
     * 如果Holder子类不能确定View的样式,又不想把它放到构造函数中,可以写成抽象方法由子类去实现
     */
    public abstract View initView();

    /**
     * 获取根布局
     */
    public View getRootView(List<String> mData, int position) {
        this.mData = mData;
        this.position = position;
        return view;
    }

    /**
     * 将数据实现和view进行绑定
     *
     * @param t
     */
    public void setData(T t) {
        data = t;
        //一旦有数据了，就自动刷新View
        refreshView();
    }

    /**
     * 获取设置View里面的数据
     */
    public T getData() {
        return data;
    }

    public abstract void refreshView();
}
