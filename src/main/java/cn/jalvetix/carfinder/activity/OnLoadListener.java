package cn.jalvetix.carfinder.activity;

/**
 * 
 * 界面加载监听器
 */
public interface OnLoadListener {

    /**
     * 显示加载等待动画
     */
    public void showLoading();

    /**
     * 去掉加载等待动画
     */
    public void endLoading();
}
