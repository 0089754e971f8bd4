/*
 * Turns stored Water rows into on-screen watermark views and fills a WatermarkViewGroup with them.
 * populateGroup clears the group and sends each non-poster Water through addWaterView, which calls
 * createDragView. createDragView looks up the view class by the integer id, has createBean parse
 * the row's JSON into the bean class registered for the same id, and builds the view reflectively,
 * falling back to WaterNotSupportView. The static tables are filled once at class load and shared
 * by every call, so each id needs an entry in both viewClasses and beanClasses. After adding the
 * views, populateGroup reads, and then clears, the remembered UUID held by WaterManager.INSTANCE,
 * while deepCopy and getGroupThumbResId are standalone helpers.
 */
package app.asset;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;

import com.norsalor.camera.App;
import com.norsalor.camera.R;
import com.norsalor.camera.database.Water;
import com.norsalor.camera.database.WaterGroup;
import com.norsalor.camera.watermask.WatermarkViewGroup;
import com.norsalor.camera.watermask.bean.BaseWaterBean;
import com.norsalor.camera.watermask.bean.WaterBigIconBean;
import com.norsalor.camera.watermask.bean.WaterBrandShowBean;
import com.norsalor.camera.watermask.bean.WaterColorBarBean;
import com.norsalor.camera.watermask.bean.WaterColorCardBean;
import com.norsalor.camera.watermask.bean.WaterDateBean;
import com.norsalor.camera.watermask.bean.WaterFlowerTextBean;
import com.norsalor.camera.watermask.bean.WaterGifBean;
import com.norsalor.camera.watermask.bean.WaterGoodDesBean;
import com.norsalor.camera.watermask.bean.WaterGoodsInfoBean;
import com.norsalor.camera.watermask.bean.WaterModelInfoBean;
import com.norsalor.camera.watermask.bean.WaterMultiLineBean;
import com.norsalor.camera.watermask.bean.WaterPicListBean;
import com.norsalor.camera.watermask.bean.WaterPicLogoBean;
import com.norsalor.camera.watermask.bean.WaterPriceBean;
import com.norsalor.camera.watermask.bean.WaterPriceThreeBean;
import com.norsalor.camera.watermask.bean.WaterQrCodeBean;
import com.norsalor.camera.watermask.bean.WaterQrContactBean;
import com.norsalor.camera.watermask.bean.WaterSMSBean;
import com.norsalor.camera.watermask.bean.WaterShopBean;
import com.norsalor.camera.watermask.bean.WaterSingleTextBean;
import com.norsalor.camera.watermask.bean.WaterTextBgBean;
import com.norsalor.camera.watermask.bean.WaterTextLogoBean;
import com.norsalor.camera.watermask.bean.WaterThreeLineBean;
import com.norsalor.camera.watermask.bean.WaterUnderLineTextBean;
import com.norsalor.camera.watermask.bean.WaterVipLogoBean;
import com.norsalor.camera.watermask.view.DragView;
import com.norsalor.camera.watermask.view.WaterNotSupportView;
import com.norsalor.camera.watermask.view.WmBigIconDV;
import com.norsalor.camera.watermask.view.WmBrandShowDV;
import com.norsalor.camera.watermask.view.WmColorBar;
import com.norsalor.camera.watermask.view.WmColorCardDV;
import com.norsalor.camera.watermask.view.WmCuteDV;
import com.norsalor.camera.watermask.view.WmDateDV;
import com.norsalor.camera.watermask.view.WmFlowerTextDV;
import com.norsalor.camera.watermask.view.WmGifView;
import com.norsalor.camera.watermask.view.WmGoodDesDV;
import com.norsalor.camera.watermask.view.WmGoodInfoDV;
import com.norsalor.camera.watermask.view.WmModelInfoView;
import com.norsalor.camera.watermask.view.WmMultiLineDV;
import com.norsalor.camera.watermask.view.WmPicListDV;
import com.norsalor.camera.watermask.view.WmPicLogoDV;
import com.norsalor.camera.watermask.view.WmPriceIconDV;
import com.norsalor.camera.watermask.view.WmPriceThree;
import com.norsalor.camera.watermask.view.WmQrCodeDV;
import com.norsalor.camera.watermask.view.WmQrContactDV;
import com.norsalor.camera.watermask.view.WmSMSDV;
import com.norsalor.camera.watermask.view.WmShopInfoDV;
import com.norsalor.camera.watermask.view.WmTextBgLogoDV;
import com.norsalor.camera.watermask.view.WmTextLogoDV;
import com.norsalor.camera.watermask.view.WmThreeLineDV;
import com.norsalor.camera.watermask.view.WmTwoLineText;
import com.norsalor.camera.watermask.view.WmUnderLineTextDV;
import com.norsalor.camera.watermask.view.WmVerticalTwoLineTextDV;
import com.norsalor.camera.watermask.view.WmVipLogoDV;
import com.google.gson.Gson;

import app.settings.WaterManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Central registry for watermark view/bean class mappings and utility factories.
 */
public class WatermarkRegistry {

  // waterId -> View class
  public static final SparseArray<Class<? extends DragView>> viewClasses = new SparseArray<>();

  // waterId -> Bean class (for Gson deserialization)
  public static final SparseArray<Class<? extends BaseWaterBean>> beanClasses = new SparseArray<>();

  // label name -> drawable resource id
  public static final Map<String, Integer> iconResIds = new LinkedHashMap<>();
  /**
   * Holds the same five labels as the iconResIds keys, in the same order, and gives index access
   * that the map lacks; adding a label means adding it to both.
   */
  public static final ArrayList<String> labelNames = new ArrayList<>();

  static {
    // Label names and icon resource IDs
    labelNames.add("微信账号");
    labelNames.add("抖音账号");
    labelNames.add("店铺地址");
    labelNames.add("微博账号");
    labelNames.add("快手账号");
    // Keys must equal the labelNames strings exactly, because a label taken from the list finds
    // its icon only by String equality; a key that is missing makes get return null.
    iconResIds.put("微信账号", R.drawable.wec_chat_logo);
    iconResIds.put("抖音账号", R.drawable.tiktok_logo);
    iconResIds.put("店铺地址", R.drawable.shop_address_icon);
    iconResIds.put("微博账号", R.drawable.sina_weibo);
    iconResIds.put("快手账号", R.drawable.kuai_shou_icon);

    // waterId -> View class
    viewClasses.put(0, WmShopInfoDV.class);
    viewClasses.put(1, WmModelInfoView.class);
    viewClasses.put(2, WmTextBgLogoDV.class);
    viewClasses.put(3, WmPicLogoDV.class);
    viewClasses.put(4, WmGoodInfoDV.class);
    viewClasses.put(5, WmSMSDV.class);
    viewClasses.put(6, WmTextLogoDV.class);
    viewClasses.put(7, WmBrandShowDV.class);
    viewClasses.put(8, WmMultiLineDV.class);
    viewClasses.put(9, WmBigIconDV.class);
    viewClasses.put(10, WmPriceIconDV.class);
    viewClasses.put(11, WmCuteDV.class);
    // Ids 100 to 103 and 200 sit among 0 to 21; SparseArray keeps its keys sorted, so the order of
    // these put calls does not matter, and a repeated id would replace the earlier class.
    viewClasses.put(100, WmFlowerTextDV.class);
    viewClasses.put(12, WmQrContactDV.class);
    viewClasses.put(13, WmUnderLineTextDV.class);
    viewClasses.put(14, WmPicListDV.class);
    viewClasses.put(15, WmTwoLineText.class);
    viewClasses.put(101, WmQrCodeDV.class);
    viewClasses.put(200, WmGifView.class);
    viewClasses.put(16, WmColorBar.class);
    viewClasses.put(17, WmPriceThree.class);
    viewClasses.put(102, WmVipLogoDV.class);
    viewClasses.put(18, WmGoodDesDV.class);
    viewClasses.put(103, WmColorCardDV.class);
    viewClasses.put(19, WmDateDV.class);
    viewClasses.put(20, WmThreeLineDV.class);
    viewClasses.put(21, WmVerticalTwoLineTextDV.class);

    // waterId -> Bean class
    beanClasses.put(0, WaterShopBean.class);
    // Holds the same ids as viewClasses, because for one id createBean reads this table and
    // createDragView reads the other; an id present in only one of them leaves its view without a
    // matching bean class.
    beanClasses.put(1, WaterModelInfoBean.class);
    beanClasses.put(2, WaterTextBgBean.class);
    beanClasses.put(3, WaterPicLogoBean.class);
    beanClasses.put(4, WaterGoodsInfoBean.class);
    beanClasses.put(5, WaterSMSBean.class);
    beanClasses.put(6, WaterTextLogoBean.class);
    beanClasses.put(7, WaterBrandShowBean.class);
    beanClasses.put(8, WaterMultiLineBean.class);
    beanClasses.put(9, WaterBigIconBean.class);
    beanClasses.put(10, WaterPriceBean.class);
    beanClasses.put(11, WaterSingleTextBean.class);
    beanClasses.put(100, WaterFlowerTextBean.class);
    beanClasses.put(12, WaterQrContactBean.class);
    beanClasses.put(13, WaterUnderLineTextBean.class);
    beanClasses.put(14, WaterPicListBean.class);
    beanClasses.put(15, WaterBrandShowBean.class); // TwoLineText reuses BrandShow bean
    beanClasses.put(101, WaterQrCodeBean.class);
    beanClasses.put(200, WaterGifBean.class);
    beanClasses.put(16, WaterColorBarBean.class);
    beanClasses.put(17, WaterPriceThreeBean.class);
    beanClasses.put(102, WaterVipLogoBean.class);
    beanClasses.put(103, WaterColorCardBean.class);
    beanClasses.put(18, WaterGoodDesBean.class);
    beanClasses.put(19, WaterDateBean.class);
    beanClasses.put(20, WaterThreeLineBean.class);
    // Id 21 parses into the same bean class as id 8, so both the multi-line view and the vertical
    // two-line view receive a WaterMultiLineBean.
    beanClasses.put(21, WaterMultiLineBean.class);
  }

  /**
   * Creates a WM view from Water entity, adds it to the group, and triggers post-add layout.
   */
  public static void addWaterView(WatermarkViewGroup group, Water water, Context context, boolean isTemporary) {
    // createDragView always returns a view, a WaterNotSupportView on any failure, so no null check
    // is needed here.
    DragView view = createDragView(water, context);
    // Temporary views start at the group's centre position and saved ones at their default
    // position; both locations are computed from the group's id.
    if (isTemporary) {
      group.addView(view, view.getCenterLocate(group.getId()));
    } else {
      group.addView(view, view.getDefaultLocate(group.getId()));
    }
    // Runs only after addView, so the view is already a child of the group when its post-add step
    // runs.
    view.afterAddView();
  }

  /**
   * Populates a WatermarkViewGroup from a WaterGroup, adds all non-poster water views,
   * attaches the mode view, and clicks the water whose UUID was remembered.
   */
  public static void populateGroup(WatermarkViewGroup group, WaterGroup waterGroup, Context context) {
    List<Water> waters = waterGroup.getWaters();
    // A null list is treated as empty, so the group is still cleared and gets its mode view.
    if (waters == null) {
      waters = new ArrayList<>();
    }

    // Clearing first means that calling populateGroup again on the same group rebuilds it instead
    // of stacking duplicate views.
    group.removeAllViews();

    for (Water water : waters) {
      // Poster waters are left out of the group; only the rest become views, each placed at its
      // default location.
      if (!water.isPoster()) {
        addWaterView(group, water, context, false);
      }
    }

    // Called after the loop, so it runs once per population, even when there are no waters.
    group.addWaterModeView(waterGroup.isSupSwitchMode());

    // Open the remembered water for editing, then forget it
    String lastWaterUuid = WaterManager.INSTANCE.getLastWaterUuid();
    // The UUID lives in the shared WaterManager singleton; a null value means there is nothing to
    // reopen.
    if (lastWaterUuid != null) {
      // Scans the children from the last added back to the first, so if two views share the UUID
      // the later one is clicked; children that are not DragViews are skipped.
      for (int i = group.getChildCount() - 1; i >= 0; i--) {
        View childView = group.getChildAt(i);
        if (childView instanceof DragView) {
          DragView dragView = (DragView) childView;
          // Calling equals on the remembered string means that a bean with a null UUID simply
          // fails to match.
          if (lastWaterUuid.equals(dragView.getWaterBean().getUUID())) {
            dragView.onClick();
            break;
          }
        }
      }
      // Cleared whether or not a match was found, so the remembered water is reopened at most
      // once.
      WaterManager.INSTANCE.setLastWaterUuid(null);
    }
  }

  /**
   * Deep-copies any Serializable object via Java serialization.
   */
  public static <T> T deepCopy(T object) throws Exception {
    // Writes the whole object graph to an in-memory byte array and reads it back, giving new
    // instances throughout; every object reached must be Serializable or writeObject throws, and
    // transient fields come back with default values.
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ObjectOutputStream outputStream = new ObjectOutputStream(out);
    outputStream.writeObject(object);
    ObjectInputStream inputStream = new ObjectInputStream(
        new ByteArrayInputStream(out.toByteArray()));
    // The cast is unchecked; it holds because readObject rebuilds an object of the same class that
    // was written.
    return (T) inputStream.readObject();
  }

  /**
   * Creates a Bean from a Water entity via Gson deserialization.
   */
  public static BaseWaterBean createBean(Water water) {
    // The Water id selects the bean class; it is narrowed to int to match the SparseArray keys.
    int waterId = (int) water.getId();
    Class<? extends BaseWaterBean> beanClass = beanClasses.get(waterId);
    String waterInfo = water.getWaterInfo();
    // No JSON means no bean; createDragView then passes null into the view constructor.
    if (waterInfo == null) {
      return null;
    }

    Gson gson = new Gson();
    // Malformed JSON makes Gson throw here, and the exception reaches the caller; createDragView
    // catches it and shows a WaterNotSupportView.
    BaseWaterBean bean = gson.fromJson(waterInfo, beanClass);
    // These values are set after parsing, so id, group, UUID, placement, bias and poster flag come
    // from the Water row whatever the JSON held.
    bean.setId(water.getId());
    bean.setGroupId(water.getGroupId());
    bean.setUUID(water.getUUID());
    bean.setLocate(water.getLocate());
    bean.setMargins(water.getMargins());
    bean.setUseBias(water.getUseBias());
    bean.setVBias(water.getVBias());
    bean.setHBias(water.getHBias());
    bean.setPoster(water.isPoster());
    return bean;
  }

  /**
   * Returns the resource identifier for a WaterGroup thumbnail.
   */
  public static int getGroupThumbResId(WaterGroup group) {
    // A missing or empty thumbnail name falls back to "group" plus the id, so id 3 gives "group3";
    // getIdentifier returns 0 when no drawable has that name.
    String thumbName = group.getThumbImg();
    if (thumbName == null || thumbName.isEmpty()) {
      thumbName = "group" + group.getId();
    }
    return App.Companion.getAppContext().getResources().getIdentifier(
        thumbName, "drawable", App.Companion.getAppContext().getPackageName());
  }

  /**
   * Creates a DragView from Water entity.
   */
  public static DragView createDragView(Water water, Context context) {
    int waterId = (int) water.getId();
    // An id absent from viewClasses still goes through the reflective path below, aimed at
    // WaterNotSupportView.
    Class<? extends DragView> viewClass = viewClasses.get(waterId);
    if (viewClass == null) {
      viewClass = WaterNotSupportView.class;
    }

    try {
      // getConstructor needs a public constructor declared with exactly (Context, BaseWaterBean);
      // a view class lacking one throws NoSuchMethodException, which lands in the catch.
      BaseWaterBean bean = createBean(water);
      return viewClass.getConstructor(Context.class, BaseWaterBean.class).newInstance(context, bean);
    } catch (Exception e) {
      e.printStackTrace();
      return new WaterNotSupportView(context);
    }
  }

  /**
   * Creates a DragView from an already-instantiated Bean.
   */
  public static DragView createDragViewFromBean(BaseWaterBean bean, Context context) {
    // Uses the same lookup and fallback as createDragView, but passes the caller's bean straight
    // to the constructor without re-parsing, so the bean's id alone decides the view class.
    int waterId = (int) bean.getId();
    Class<? extends DragView> viewClass = viewClasses.get(waterId);
    if (viewClass == null) {
      viewClass = WaterNotSupportView.class;
    }

    try {
      return viewClass.getConstructor(Context.class, BaseWaterBean.class).newInstance(context, bean);
    } catch (Exception e) {
      e.printStackTrace();
      return new WaterNotSupportView(context);
    }
  }
}
