package com.huawei.hae.mcloud.rt.mbus.access;

import android.content.Context;

/**
 * 子包相关能力的抽象基类
 */
public abstract class BaseBundle {
    /**
     * JSBundle passes its bundle name here rather than a file path.
     */
    protected final String mPath;
    /**
     * 是否是从底层下载的子包，即智能子包热加载时true，从app下载为false
     */
    protected boolean mIsSmartLoad = false;

    public BaseBundle(String path) {
        mPath = path;
    }

    /**
     * 检查子包的有效性（如apk文件是否存在），一般不会返回false。
     * 
     * @return 子包有效, true；否则返回false。
     */
    public boolean isValidate() {
        // By default every bundle is accepted; LocalAppBundle overrides this to check its file.
        return true;
    }

    /**
     * 判断子包是否已经成功连接
     * 
     * @return 如果子包处于可执行的成功连接状态，返回true；否则返回false。
     */
    public abstract boolean isConnected();

    /**
     * 连接子包，子包连接成功后的回调接口实现在callback中
     * 
     * @param context context
     * @param callback 连接子包后的回调
     */
    public abstract void connect(Context context, CallbackEx<Void> callback);

    /**
     * 调用指定的子包服务
     * 
     * @param methodName 要调用子包服务方法的名称.
     * @param args 子包服务的参数.
     * @return 子包服务的调用结果.
     * @throws Exception
     */
    public abstract Object invoke(String methodName, Object... args) throws Exception;

    /**
     * 调用子包指定服务
     * 
     * @param methodName 要调用子包服务方法的名称.
     * @param paramClass 子包服务的参数类型.
     * @param args 子包服务的参数.
     * @return 子包服务的调用结果.
     * @throws Exception
     */
    public abstract Object invoke(String methodName, Class<?>[] paramClass, Object... args)
            throws Exception;
    
    /**
     * 判断bundle是否开放该异步服务
     */
    public boolean hasAsyncMethod(String asyncMethodName){
    	// By default no async method is exposed; a subclass must override this to offer any.
    	return false;
    }

	/**
	 * @return 判断为可更新的子包时，需要根据调用的接口动态加载
	 */
	public boolean isSmartLoad() {
		return mIsSmartLoad;
	}

	/**
	 * 保存子包加载的动态信息，接口为true表示为可更新子包
	 * @param isSmartLoad
	 */
	public void setIsSmartLoad(boolean isSmartLoad) {
		this.mIsSmartLoad = isSmartLoad;
	}
}
