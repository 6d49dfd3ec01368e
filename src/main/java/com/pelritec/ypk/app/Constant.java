/*
 * Holds static constants and run-time globals. The GlobalData fields are plain mutable statics
 * shared by the whole process and reset only when it restarts.
 */
package com.pelritec.ypk.app;

import android.os.Environment;

import java.io.File;

/**
 * 全局常量和运行时的全局数据
 */
public class Constant {

    public static class GlobalData {
        // 本次运行是否已显示过系统通知
        public static boolean hasShowedNotice = false;
        // 微信支付完成后去的页面: 0 进货清单, 其它为订单详情
        public static int payPage = 0;
        // 去订单详情时的订单 id
        public static String PAYPAGE_ORDERID = "";
    }

    public static class Path {
        /**
         * Evaluated once when Path is first loaded, and it ends with a separator, so subfolder
         * names are appended directly.
         */
        private static final String ROOT =
                Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "ypk" + File.separator;
        // 图库下载的图片
        public static final String IMAGE_PATH = ROOT + "images" + File.separator;
        // 处理后的图片 (如裁剪后的头像)
        public static final String COMPLETE_PATH = ROOT + "complete" + File.separator;
    }
}
