/*
 * Defines integer codes 2001 to 2003 that flag rejected QR codes by kind of failure.
 */
package com.huawei.ccpuploader.constant;

public class QrcodeConstant {

   public final static int QRCODE_TYPE_NOT_CCPUPLOADER_ERROR = 2001;//非法二维码
   public final static int QRCODE_TYPE_FORMAT_ERROR = 2002;//格式错误
   public final static int QRCODE_TYPE_UNKNOW_ERROR = 2003;//默认错误
}
