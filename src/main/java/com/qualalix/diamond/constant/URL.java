/*
 * Endpoint addresses, each built at compile time by appending a path to API, which itself extends
 * HOST, so changing HOST moves every endpoint.
 */
package com.qualalix.diamond.constant;

/**
 * 全局URL定义
 */
public interface URL {

    String HOST = "http://www.jewelry.example";
    String API = HOST + "/index.php/Home";

    String CHECK_PHONE = API + "/MemberGetData/getMemberLogin.html";//手机验证
    
    
    String SECURITY_CODE = API + "/MemberGetData/getValidCode.html";//验证码
    
    String PRODUCT_LIST = API + "/ProductGetData/getProductData.html";//戒指列表
    String BRAND_LIST = API + "/ProductGetData/getProductBrand.html";//品牌列表
    
    String BANNER_LIST = API + "/AdvertisementData/getAdvertisementList.html";//活动列表
    String JOIN_RULE = API + "/CompanyGetData/getJoinRule.html";//加入条款

    String FAV = API + "/MemberGetData/getMemberCollect.html";//收藏
    /**
     * Points at the bare API root with no path appended.
     */
    String CHECK_VERSION = API;//检查更新
    String US_LIST = API + "/MemberGetData/getMemberGallery.html";
    String UPLOAD_UP = API + "/MemberSetData/setMemberGalleryImg.html";
    
    String COLLECTION = API + "/MemberSetData/setMemberCollect.html";//标记收藏戒指
    String COLLECTION_IMG = API + "/MemberSetData/setMemberCollectImg.html";//标记收藏图片
    String AGREE = API + "/MemberSetData/setMemberGalleryPraise.html";//点赞
    

    /**
     * Ends with an open query key, so callers append the image address directly after it.
     */
    String SHARE_VIEW = API + "/ShareView/showImg.html?url=";

}
