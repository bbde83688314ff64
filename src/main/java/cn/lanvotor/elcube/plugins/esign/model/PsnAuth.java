/*
 * Request model for a personal e-sign authorization, built as a tree of Lombok @Data classes. The
 * top level holds the notify URL, client type and app scheme. Nested static classes group the
 * person's account and identity data, the authentication page options, the authorized scopes and
 * the H5 redirect settings. Lombok generates getters, setters, equals, hashCode and toString for
 * each class.
 */
package cn.lanvotor.elcube.plugins.esign.model;

import lombok.Data;

import java.util.List;

/**
 * <p>网站授权配置</p>
 */
@Data
public class PsnAuth {
    /**
     * 个人认证配置
     */
    private PsnAuthConfig psnAuthConfig;
    /**
     * 授权信息配置
     */
    private AuthorizeConfig authorizeConfig;
    /**
     * 授权结果数据通知地址
     */
    private String notifyUrl;
    /**
     * 返回的URL地址类型 H5（网页短链） APP（应用唤醒链接）
     */
    private String clientType;
    /**
     * h5自动跳转授权完成地址
     */
    private RedirectConfig redirectConfig;
    /**
     * app端授权跳转scheme
     */
    private String appScheme;

    /**
     * Either psnAccount or psnId identifies the person. psnInfo carries the identity details to
     * check, and psnAuthPageConfig controls the verification page.
     */
    @Data
    public static class PsnAuthConfig{
        /**
         * 个人账号
         */
        private String psnAccount;

        /**
         * 个人账号id(签署接口时用)
         */
        private String psnId;
        /**
         * 个人信息
         */
        private PsnInfo psnInfo;
        /**
         * 个人实名认证相关配置权限管控
         */
        private PsnAuthPageConfig psnAuthPageConfig;
    }

    /**
     * Each value here is a plain string with no format check in this class.
     */
    @Data
    public static class PsnInfo{
        /**
         * 用户姓名
         */
        private String psnName;
        /**
         * 证件号
         */
        private String psnIDCardNum;
        /**
         * 证件类型
         */
        private String psnIDCardType;
        /**
         * 手机号
         */
        private String psnMobile;
        /**
         * 银行卡号
         */
        private String bankCardNum;

    }

    /**
     * Mode names and editable field names are free strings, not an enum, so typos pass silently.
     */
    @Data
    public static class PsnAuthPageConfig{
        /**
         * 默认人脸比对方式
         */
        private String psnDefaultauthMode;
        /**
         * 可选人脸比对方式
         */
        private List<String> psnAvailableauthModes;
        /**
         * 可编辑字段(psnMobile,psnName,psnIDCardNum)
         */
        private List<String> psnEditableFields;
    }

    /**
     * Each list entry is one scope code.
     */
    @Data
    public static class AuthorizeConfig{
        /**
         * 授权指定的证书相关操作 playSignet 签署 handleSignet 信息修改 
         */
        private List<String> authorizedScopes;
    }

    /**
     * The delay is kept as text even though it counts seconds, for example "3".
     */
    @Data
    public static class RedirectConfig{
        /**
         * 跳转延时时间,单位秒
         */
        private String redirectDelayTime;
        /**
         * 自动触发跳转回调H5页面的地址
         */
        private String redirectUrl;
    }

}
