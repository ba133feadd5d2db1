package jp.co.nobot.libAdMaker;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

/**
 * Plain stand-in for the AdMaker SDK's banner view, with no network: a dark blue banner 50 dp high
 * where the ad would be. start and destroy load and free nothing.
 */
public class libAdMaker extends View {
    public String siteId;
    public String zoneId;

    public libAdMaker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(30, 50, 110));
    }

    public void setActivity(Activity activity) {
    }

    public void setUrl(String url) {
    }

    public void start() {
    }

    public void destroy() {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (50 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), height);
    }
}
