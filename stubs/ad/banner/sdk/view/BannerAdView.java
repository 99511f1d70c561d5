// Stand-in for the Shinobi banner ad SDK's BannerAdView: a plain placeholder box (solid colour,
// 50dp high, as wide as its parent allows) with the word "AD" drawn in it. Loads and shows no ad.
package ad.banner.sdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class BannerAdView extends View {
	private static final int HEIGHT_DP = 50;
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public BannerAdView(Context context, String adCode, boolean flag1, boolean flag2) {
		super(context);
		setBackgroundColor(Color.rgb(0xDD, 0xDD, 0xDD));
		textPaint.setColor(Color.rgb(0x55, 0x55, 0x55));
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(20 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = Math.round(HEIGHT_DP * getResources().getDisplayMetrics().density);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
		canvas.drawText("AD", getWidth() / 2f, y, textPaint);
	}
}
