package com.zenbevio.max.ads;

/**
 - 自动生成的资源 ID 引用类。
 - 提供对布局、样式、图标和字符串等资源的编译时引用。
 */
public final class R {
    private R() {
        // 工具类，防止被实例化
    }

    /**
     - 布局资源 ID。
     */
    public static final class layout {
        private layout() {
            // 防止实例化
        }

        // 原生广告视图布局 ID
        public static final int view_max_native_ad = 0x7f0d01e3;
        // 原生广告全屏 Activity 布局 ID
        public static final int activity_max_native_fullscreen = 0x7f0d001f;
    }

    /**
     - 样式资源 ID。
     */
    public static final class style {
        private style() {
            // 防止实例化
        }

        // 全屏原生广告的主题样式 ID
        public static final int Theme_MaxNativeAd_Fullscreen = 0x7f1402e8;
    }

    /**
     - 视图 ID 资源管理类。
     */
    public static final class id {
        private id() {
            // 防止实例化
        }

        // 整个原生广告视图的根节点 ID
        public static final int max_native_root = 0x7f0a035f;
        // 应用图标 ImageView 的 ID
        public static final int icon_image_view = 0x7f0a021a;
        // 应用标题 TextView 的 ID
        public static final int title_text_view = 0x7f0a0547;
        // 广告描述文本 TextView 的 ID
        public static final int body_text_view = 0x7f0a00d6;
        // 应用评分显示视图的 ID
        public static final int star_rating_view = 0x7f0a050d;
        // 行动号召按钮 (CTA) 的 ID
        public static final int cta_button = 0x7f0a0131;
        // 媒体内容容器的 ID
        public static final int media_view_container = 0x7f0a0420;
        // 广告选项显示视图的 ID
        public static final int options_view = 0x7f0a0480;
        // 广告主/广告来源名称文本 TextView 的 ID
        public static final int advertiser_text_view = 0x7f0a0057;
        // 原生广告容器视图 ID
        public static final int fl_native_ad_container = 0x7f0a01cb;
        // 全屏广告界面的关闭按钮 ID
        public static final int btn_close = 0x7f0a00ea;
        // 背景覆盖层 ID
        public static final int iv_bg_overlay = 0x7f0a0319;
        // 顶部右侧安全区域留白 ID
        public static final int top_right_safe_space = 0x7f0a054e;
        // 弹性占位符 ID
        public static final int flexible_spacer = 0x7f0a01cd;
    }

    /**
     - 矢量图标和位图资源 ID。
     */
    public static final class drawable {
        private drawable() {
            // 防止实例化
        }

        // 原生广告背景卡片
        public static final int bg_max_native_card = 0x7f0800bc;
        // 原生广告通用关闭按钮背景
        public static final int bg_max_native_close_button = 0x7f0800bd;
        // 原生广告行动号召按钮背景
        public static final int bg_max_native_cta = 0x7f0800be;
        // 原生广告媒资占位背景
        public static final int bg_max_native_media_placeholder = 0x7f0800bf;
        // 原生广告选项标签背景
        public static final int bg_max_native_options = 0x7f0800c0;
        // 原生广告屏幕渐变背景
        public static final int bg_max_native_screen_gradient = 0x7f0800c1;

        // 全屏广告界面的关闭图标
        public static final int ic_max_native_close = 0x7f08024e;

        // 原生广告背景覆盖层
        public static final int max_native_bg_overlay = 0x7f08028d;
        // 品牌 Logo
        public static final int max_native_brand_logo = 0x7f08028e;
        // 行动号召按钮纹理
        public static final int max_native_cta_pattern = 0x7f08028f;
    }

    /**
     - 字符串资源 ID。
     */
    public static final class string {
        private string() {
            // 防止实例化
        }

        // 原生广告“关闭”字符串 ID
        public static final int max_native_close = 0x7f130175;
    }
}
