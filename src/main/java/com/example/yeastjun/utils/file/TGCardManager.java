/*
 * Holds one shared root card profile and makes new card files. The root profile is built on first
 * request from a "TGRootCard" file in the user config folder and is reused after that.
 * createCardFile makes a ".yc" card in the given folder and copies the root profile's animation,
 * blur and text styling into the new card's own profile, then saves it. New cards therefore start
 * with the root card's look.
 */
package com.example.yeastjun.utils.file;

/**
 *  卡片管理器
 *
 */
public class TGCardManager {


    private static TGCardManager instance = new TGCardManager();
    private TGCardManager() {

    }
    //静态工厂方法
    public static TGCardManager share() {
        return instance;
    }



    private TGFileCardProfile mProfileOfRootCard;
    /**
     * 获取最大的一张卡片！
     */
    public TGFileCardProfile profileOfRootCard(){
        // Built on the first call only. Every later call returns the same object.
        if(this.mProfileOfRootCard == null){
            String fileName = TGFileManager.share().fetchUserConfigFolder().getRelativePath()+ "/"+"TGRootCard";
            this.mProfileOfRootCard = new TGFileCardProfile(fileName,TGFileManager.share().fetchUserConfigFolder().getBaseAdressType(),true);
        }
        return this.mProfileOfRootCard;
    }


    /**
     * 构建一个新的卡片文件
     */
    public TGFileCard createCardFile(TGFolderModel folderModel, String cardName) {


        // 卡片文件生成
        String  fileName = cardName + ".yc";
        String path = folderModel.getRelativePath() + "/"+fileName;
        TGFileCard data = new TGFileCard(path, folderModel.getBaseAdressType(), true,"");



        // 设置一些额外属性，如字体大小什么乱七八糟加载属性什么乱七八糟，这里的一些属性可以是最大卡片夹的属性！

        TGFileCardProfile rootCardProfile = TGCardManager.share().profileOfRootCard();
        TGFileCardProfile curCardProfile = data.fetchCardProfileFile();
        // This is an identity check. If the new card's profile is the root profile object itself,
        // nothing is copied or saved.
        if (rootCardProfile == curCardProfile) {
            return data;
        }

        // 属性复刻！
        curCardProfile.setAnimationType(rootCardProfile.getAnimationType());
        curCardProfile.setBlurEffectType(rootCardProfile.getBlurEffectType());
        // 字体背景颜色
        curCardProfile.setBgHexColorOfText(rootCardProfile.getBgHexColorOfText());
        // 字体类型
        curCardProfile.setFont(rootCardProfile.getFont());
        // 字体大小
        curCardProfile.setFontSize(rootCardProfile.getFontSize());
        // 字体阴影
        curCardProfile.setFontShadowSize(rootCardProfile.getFontShadowSize());
        // 字体颜色
        curCardProfile.setFontHexColorOfText(rootCardProfile.getFontHexColorOfText());


        // 保存下！
        curCardProfile.saveToLocal();


        // 将自己创建的衍生一个卡片夹资料返回出去！
        return data;

    }



}
