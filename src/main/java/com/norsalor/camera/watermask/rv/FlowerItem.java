/*
 * Holds one selectable text entry with content, type, image resource and a selection flag, and
 * turns itself into a WaterFlowerTextBean.
 */
package com.norsalor.camera.watermask.rv;

import androidx.annotation.Keep;

import com.norsalor.camera.watermask.bean.WaterFlowerTextBean;

@Keep
public class FlowerItem {
    String content;
    /**
     * isSel starts false and changes only through setSel.
     */
    boolean isSel;
    int type;
    int imgSource;
    public FlowerItem(String content, int type, int ImgSource) {
        this.type = type;
        this.content = content;
        this.imgSource = ImgSource;
    }

    public WaterFlowerTextBean flowerItemToWaterFlower(){
        // Only content and type go into the bean; imgSource and isSel are not carried over.
        WaterFlowerTextBean bean = new WaterFlowerTextBean(0L,0L);
        bean.setContent(content);
        bean.setType(type);
        return  bean;
    }

    public String getContent() {
        return content;
    }

    public int getType() {
        return type;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setSel(boolean sel) {
        isSel = sel;
    }

    public void setType(int type) {
        this.type = type;
    }
}
