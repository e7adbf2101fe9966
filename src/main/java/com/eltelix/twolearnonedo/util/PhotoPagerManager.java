/*
 * Drives a full-screen photo pager opened from thumbnails. showPhoto loads the addresses and jumps
 * to the tapped page, then shrinks the pager onto that thumbnail's screen rectangle and animates
 * it back to full size while the container fades in. hidePhoto does the reverse for the current
 * page and hides the container when the fade ends. The two animations share the thumbnail
 * rectangles and the pager's translation, scale and top-left pivot, and transformFor computes the
 * move from the container's on-screen area to a rectangle. The hiding flag stops a second hide
 * from starting mid-animation, and destroy() nulls the views so queued callbacks return early.
 */
package com.eltelix.twolearnonedo.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.bm.library.PhotoView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.eltelix.twolearnonedo.R;
import com.eltelix.twolearnonedo.ui.DotIndicator;
import com.eltelix.twolearnonedo.ui.HackyViewPager;

import java.util.ArrayList;

/**
 * 动态图片的全屏查看：showPhoto 从被点的缩略图位置放大到全屏，可左右翻页、缩放；
 * 单击图片、返回键或标题栏返回时 hidePhoto 缩回到缩略图位置。
 */
public class PhotoPagerManager {

    private static final long ANIM_DURATION = 250;

    private HackyViewPager pager;
    private View container;
    private DotIndicator indicator;
    private PhotoAdapter adapter;
    /**
     * The caller's rectangles, indexed like the photos. A missing or empty entry means that page
     * only fades, without the zoom.
     */
    private ArrayList<Rect> originViewBounds = new ArrayList<Rect>();
    /**
     * True from the start of hidePhoto until its fade ends; showPhoto clears it.
     */
    private boolean hiding = false;

    private PhotoPagerManager(HackyViewPager pager, View container, DotIndicator indicator) {
        this.pager = pager;
        this.container = container;
        this.indicator = indicator;
        adapter = new PhotoAdapter();
        pager.setAdapter(adapter);
        // Keeps the dot indicator in step with swipes. It reads the field each time, so it does
        // nothing after destroy().
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (PhotoPagerManager.this.indicator != null) {
                    PhotoPagerManager.this.indicator.setCurrentSelection(position);
                }
            }
        });
    }

    public static PhotoPagerManager create(Context context, HackyViewPager pager, View container, DotIndicator indicator) {
        return new PhotoPagerManager(pager, container, indicator);
    }

    /**
     * @param photoAddress     图片地址
     * @param originViewBounds 各缩略图在窗口中的位置（与图片顺序一致，可能比图片少）
     * @param curSelectedPos   被点的图片
     */
    public void showPhoto(ArrayList<String> photoAddress, ArrayList<Rect> originViewBounds, int curSelectedPos) {
        if (pager == null || photoAddress == null || photoAddress.isEmpty()) {
            return;
        }
        hiding = false;
        // The caller's list is copied, so later changes to it do not move the animation targets.
        this.originViewBounds = originViewBounds == null ? new ArrayList<Rect>() : new ArrayList<Rect>(originViewBounds);
        adapter.setData(photoAddress);
        // The position is clamped to the photo range: 7 with three photos opens page 2, and -1
        // opens page 0.
        final int pos = Math.max(0, Math.min(curSelectedPos, photoAddress.size() - 1));
        pager.setCurrentItem(pos, false);
        if (indicator != null) {
            indicator.init(photoAddress.size());
            indicator.setCurrentSelection(pos);
        }
        container.setVisibility(View.VISIBLE);
        // Set to fully transparent first, so the full-size pager is not seen before the posted
        // runnable moves it onto the thumbnail.
        container.setAlpha(0f);
        // 布局完成后才知道全屏区域的大小
        container.post(new Runnable() {
            @Override
            public void run() {
                if (pager == null) {
                    return;
                }
                // With no rectangle, the pager stays at full size and only the fade runs.
                Rect from = boundsOf(pos);
                if (from != null) {
                    moveToBounds(from);
                }
                // setListener(null) clears a listener left by hidePhoto. A ViewPropertyAnimator
                // keeps its listener across animations, so without this the old end listener would
                // hide the container again.
                container.animate().alpha(1f).setDuration(ANIM_DURATION).setListener(null).start();
                pager.animate().translationX(0).translationY(0).scaleX(1f).scaleY(1f)
                        .setDuration(ANIM_DURATION).setListener(null).start();
            }
        });
    }

    /**
     * 关闭全屏看图，缩回当前图片的缩略图位置。
     */
    public void hidePhoto() {
        // Does nothing after destroy, when already hidden, or while a hide is running.
        if (pager == null || container.getVisibility() != View.VISIBLE || hiding) {
            return;
        }
        hiding = true;
        // Shrinks toward the rectangle of the page now shown, which may differ from the one first
        // tapped.
        Rect to = boundsOf(pager.getCurrentItem());
        if (to != null) {
            float[] target = transformFor(to);
            pager.animate().translationX(target[0]).translationY(target[1]).scaleX(target[2]).scaleY(target[3])
                    .setDuration(ANIM_DURATION).setListener(null).start();
        }
        // The end listener resets every transform and the alpha, so the next showPhoto starts from
        // a plain, full-size pager.
        container.animate().alpha(0f).setDuration(ANIM_DURATION).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (pager == null) {
                    return;
                }
                container.setVisibility(View.GONE);
                container.setAlpha(1f);
                pager.setTranslationX(0);
                pager.setTranslationY(0);
                pager.setScaleX(1f);
                pager.setScaleY(1f);
                hiding = false;
            }
        }).start();
    }

    /**
     * 页面销毁时释放引用。
     */
    public void destroy() {
        if (container != null) {
            // Running animations are stopped before the view references are dropped.
            container.animate().cancel();
        }
        if (pager != null) {
            pager.animate().cancel();
        }
        pager = null;
        container = null;
        indicator = null;
        originViewBounds.clear();
    }

    private Rect boundsOf(int position) {
        // Returns null for a position with no rectangle, so callers skip the zoom.
        if (position < 0 || position >= originViewBounds.size()) {
            return null;
        }
        Rect rect = originViewBounds.get(position);
        // A zero-width or zero-height rectangle counts as missing.
        return rect == null || rect.isEmpty() ? null : rect;
    }

    private void moveToBounds(Rect rect) {
        float[] target = transformFor(rect);
        pager.setTranslationX(target[0]);
        pager.setTranslationY(target[1]);
        pager.setScaleX(target[2]);
        pager.setScaleY(target[3]);
    }

    /**
     * 把全屏区域缩放平移到 rect 所需的 {translationX, translationY, scaleX, scaleY}（以左上角为缩放中心）。
     */
    private float[] transformFor(Rect rect) {
        Rect full = new Rect();
        container.getGlobalVisibleRect(full);
        // Before layout the container has no size, so the identity transform is returned and the
        // pager stays where it is.
        if (full.width() <= 0 || full.height() <= 0) {
            return new float[]{0f, 0f, 1f, 1f};
        }
        // With the pivot at the top-left corner, scaling keeps that corner fixed, and the
        // translation alone places it.
        pager.setPivotX(0);
        pager.setPivotY(0);
        // Example: a container at (0,0) of 1080×1920 and a thumbnail at (100,600,400,900) give a
        // translation of (100,600) and scales of 300/1080 ≈ 0.278 and 300/1920 ≈ 0.156.
        return new float[]{rect.left - full.left, rect.top - full.top,
                (float) rect.width() / full.width(), (float) rect.height() / full.height()};
    }

    /**
     * Makes one zoomable view per address, each showing a placeholder while it loads or when it
     * fails, and closing the viewer when tapped.
     */
    private class PhotoAdapter extends PagerAdapter {
        private ArrayList<String> urls = new ArrayList<String>();
        private DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.adapters_image_placeholder)
                .showImageOnFail(R.drawable.adapters_image_placeholder)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        void setData(ArrayList<String> urls) {
            this.urls = new ArrayList<String>(urls);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Reporting POSITION_NONE makes the pager drop and rebuild every page after
         * notifyDataSetChanged, so a new set of photos never reuses old pages.
         */
        @Override
        public int getItemPosition(Object object) {
            // 换了一组图片时全部重建
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup parent, int position) {
            PhotoView photoView = new PhotoView(parent.getContext());
            photoView.enable();
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A single tap on any page closes the viewer.
                    hidePhoto();
                }
            });
            parent.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ImageLoader.getInstance().displayImage(urls.get(position), photoView, options);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup parent, int position, Object object) {
            // The object returned by instantiateItem is the view itself, which is what
            // isViewFromObject checks for.
            parent.removeView((View) object);
        }
    }
}
