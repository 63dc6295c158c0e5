/*
 * Builds one pager page for each decrypted image in Stave.staveMap. Each page holds the image
 * scaled to screen width, a translucent red play bar, a page label and any stored contrast points.
 * Pages and bars are tagged with their index so that Stave.upDataViewPage and drawResult can find
 * them. A touch listener on each page turns short taps into note selection through Stave.isSelect.
 */
package com.lorritix.piano.musicxml;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorritix.piano.usb.ContrastPoint;
import com.lorritix.piano.musicxml.att.MeasureEvent;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

class StavePagerAdapter extends PagerAdapter {

    final Stave stave;

    StavePagerAdapter(Stave stave) {
        super();
        this.stave = stave;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // The count follows staveMap, so a page whose image failed to load lowers it.
        return stave.staveMap.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        RelativeLayout rl = new RelativeLayout(Stave.mContext);
        ImageView staveImage = new ImageView(Stave.mContext);
        ImageView playNoteBar = new ImageView(Stave.mContext);
        TextView pageNum = new TextView(Stave.mContext);
        // The bytes are the ones initBitmap stored for this index.
        byte[] barray = (byte[]) stave.staveMap.get(position);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inInputShareable = true;
        options.inPurgeable = true;
        // RGB_565 uses 2 bytes per pixel, half of ARGB_8888, which lowers the memory each decoded
        // page takes.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap pageBitmap = BitmapFactory.decodeByteArray(barray, 0,
                barray.length, options);
        int pageBitmapWidth = pageBitmap.getWidth();
        // One factor for both axes keeps the aspect ratio: a 2160 x 3000 image on a 1080-wide
        // screen scales by 0.5 to 1080 x 1500.
        stave.matrix.setScale(stave.screenWidth * 1.0f / pageBitmapWidth, stave.screenWidth
                * 1.0f / pageBitmapWidth);
        Bitmap resizeBmp = Bitmap.createBitmap(pageBitmap, 0, 0,
                pageBitmap.getWidth(), pageBitmap.getHeight(), stave.matrix,
                true);
        // createBitmap can return the source itself, so the source is recycled only when a new
        // bitmap was made.
        if (!pageBitmap.isRecycled() && pageBitmap != resizeBmp) {
            pageBitmap.recycle();
        }
        // staveBitmapHeight is taken only while zoomH is still 1, which is before playback
        // computes zoomH from it.
        if (stave.zoomH == 1) {
            stave.staveBitmapHeight = resizeBmp.getHeight();
        }
        staveImage.setBackgroundDrawable(new BitmapDrawable(Stave.mContext
                .getResources(), resizeBmp));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // marginTop is zero or negative and shifts the image up, matching the offsets used for the
        // bar and the points.
        layoutParams.setMargins(0, stave.marginTop, 0, 0);
        // The label's ALIGN_BOTTOM and ALIGN_RIGHT rules refer to this id.
        staveImage.setId(100);// 设置view的id， 必须
        staveImage.setLayoutParams(layoutParams);

        // Red at alpha 127, about half transparent.
        playNoteBar.setBackgroundColor(Color.argb(127, 255, 0, 0));
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams1.addRule(RelativeLayout.ALIGN_BOTTOM, 100);
        layoutParams1.addRule(RelativeLayout.ALIGN_RIGHT, 100);
        layoutParams1.setMargins(0, 0, 20, 0);
        pageNum.setTextSize(20);
        pageNum.setTextColor(Color.BLACK);
        pageNum.setLayoutParams(layoutParams1);

        rl.addView(staveImage);
        rl.addView(playNoteBar);
        rl.addView(pageNum);
        // The label shows the 1-based page over pageViewSize, for example "3/7".
        pageNum.setText((position + 1) + "/" + stave.pageViewSize);
        // These tags are how Stave finds the views: "playNoteBar" plus the index for the bar, and
        // the index string for the page.
        playNoteBar.setTag("playNoteBar" + position);
        rl.setOnTouchListener(new PageTouchListener(playNoteBar));
        rl.setTag(position + "");
        container.addView(rl);
        // 画小红点
        if (Stave.needContrast && stave.hashMaps != null) {
            HashMap page = (HashMap) stave.hashMaps.get(position + "");
            if (page != null) {
                for (Map.Entry<String, ContrastPoint> entry : (Set<Map.Entry<String, ContrastPoint>>) page
                        .entrySet()) {
                    ContrastPoint p = entry.getValue();
                    stave.drawResult(position, p.x, p.y, false);
                }
            }
        }
        return rl;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each call posts NOTE_CALLBACK to Stave's handler, so the handler is told whenever the
        // pager matches views.
        stave.mHandler.sendEmptyMessage(Stave.NOTE_CALLBACK);
        return view == object;
    }

    class PageTouchListener implements OnTouchListener {

        private ImageView playNoteBar;
        private float downX;
        private float downY;

        public PageTouchListener(ImageView playNoteBar) {
            this.playNoteBar = playNoteBar;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning true for every action keeps the page receiving the MOVE and UP events that
            // follow DOWN.
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Stave.mEventX = event.getX();
                Stave.mEventY = event.getY();
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                // 小于20像素认为是单击
                if (Math.abs(event.getX() - downX) < 20
                        && Math.abs(event.getY() - downY) < 20) {
                    playNoteBar.setX(Stave.mEventX);
                    playNoteBar.setY(Stave.mEventY);
                    // 抬起判断选中哪个音符
                    for (int i = 0; i < Stave.mXmlParser.getmEvents().size(); i++) {
                        MeasureEvent measureEvent = Stave.mXmlParser.getmEvents().get(i);
                        float noteX = stave.isSelect(measureEvent, event.getX(),
                                event.getY());
                        if (noteX != 0) {
                            playNoteBar.setX(noteX);
                            return true;
                        }
                    }
                }
                break;
            default:
                break;
            }
            return true;
        }
    }

}
