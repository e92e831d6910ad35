/*
 * An image view that paints its drawable inside a circle, a rounded rectangle or an ellipse, with
 * a border stroke drawn on the same outline. The constructor reads the shape, border and corner
 * radii. onMeasure makes a circle view square and works out its radius, and onSizeChanged builds
 * the inset rectangle used by the other shapes. Each onDraw rebuilds a bitmap shader scaled to
 * cover the shape, centred on it, then fills the outline with that shader and strokes the border
 * over it.
 */
package swin.com.iapp.commonui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.TypedValue;

import org.raphets.roundimageview.R;

/**
 * Rounded images custom view
 */
public class CustomRoundImageView extends AppCompatImageView {
 
    private BitmapShader shader;
    private Matrix matrix;
    private Paint fillPaint;
    private Paint strokePaint;
    /**
     * Set only in onSizeChanged and only for non-circle shapes. It is inset by half the border
     * width so the centred stroke stays inside the view.
     */
    private RectF rect;
    /**
     * viewSize and radius are computed only in onMeasure when the shape is a circle.
     */
    private int viewSize;
    private float radius;
    private float borderWidth;
    private int borderColor;
    private int shapeType;
    private float cornerRadius;
    /**
     * The four per-corner radii take the place of cornerRadius only when at least one of them is
     * non-zero.
     */
    private float topLeftRadius;
    private Path path;
    private float topRightRadius;
    private float bottomLeftRadius;
    private float bottomRightRadius;
 
    public CustomRoundImageView(Context context) {
        this(context, null);
    }
 
    public CustomRoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
 
    public CustomRoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Shape: 0 circle, 1 rounded rectangle, anything else an ellipse (default 2).
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView, defStyleAttr, 0);
        shapeType = array.getInt(R.styleable.RoundImageView_riv_type, 2);
        borderColor = array.getColor(R.styleable.RoundImageView_riv_border_color, Color.WHITE);
        borderWidth = array.getDimension(R.styleable.RoundImageView_riv_border_width, 0);
        // Default corner radius is 10dp, converted to whole pixels.
        cornerRadius = array.getDimension(R.styleable.RoundImageView_riv_corner_radius, dpToPx(10));
        topLeftRadius = array.getDimension(R.styleable.RoundImageView_riv_corner_radius_left_top, 0);
        bottomLeftRadius = array.getDimension(R.styleable.RoundImageView_riv_corner_radius_left_bottom, 0);
        topRightRadius = array.getDimension(R.styleable.RoundImageView_riv_corner_radius_right_top, 0);
        bottomRightRadius = array.getDimension(R.styleable.RoundImageView_riv_corner_radius_right_bottom, 0);
        array.recycle();
        initPaints();
    }
 
    private void initPaints() {
        path = new Path();
        matrix = new Matrix();
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
    }
 
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (shapeType == 0) {
            // Uses the smaller requested side: 200 by 150 gives 150. With a 4px border the radius
            // is 150 / 2 - 2 = 73, and the integer division drops the half for odd sizes, so 151
            // also gives 75 before the border is subtracted.
            viewSize = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
            radius = viewSize / 2 - borderWidth / 2;
            setMeasuredDimension(viewSize, viewSize);
        }
    }
 
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (shapeType != 0) {
            // For example w=200, h=100 and a 4px border give the rectangle (2, 2, 198, 98).
            rect = new RectF(borderWidth / 2, borderWidth / 2, w - borderWidth / 2, h - borderWidth / 2);
        }
    }
 
    @Override
    protected void onDraw(Canvas canvas) {
        strokePaint.setColor(borderColor);
        strokePaint.setStrokeWidth(borderWidth);
        if (getDrawable() == null) {
            // With no drawable nothing is painted, not even the border. super.onDraw is never
            // called, so ImageView's own drawing is replaced by the shader paint.
            return; 
        }
        updateShader();
        switch (shapeType) {
            case 1://Rounded rectangle
                updatePath();
                canvas.drawPath(path, fillPaint);
                canvas.drawPath(path, strokePaint);
                break;
            case 0: // round
                // The centre radius + borderWidth / 2 equals half the square side, e.g. 73 + 2 =
                // 75 for a 150px view.
                canvas.drawCircle(radius + borderWidth / 2, radius + borderWidth / 2, radius, fillPaint);
                canvas.drawCircle(radius + borderWidth / 2, radius + borderWidth / 2, radius, strokePaint);
                break;
            default://ellipse
                canvas.drawOval(rect, fillPaint);
                canvas.drawOval(rect, strokePaint);
                break;
        }
    }

    private void updatePath() {
        path.reset();
        if (topLeftRadius == 0 && bottomLeftRadius == 0 && topRightRadius == 0 && bottomRightRadius == 0) {
            path.addRoundRect(rect, new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius}, Path.Direction.CW);
        } else {
            // Path.addRoundRect takes x,y pairs clockwise from the top-left corner, so the order
            // is top-left, top-right, bottom-right, bottom-left.
            path.addRoundRect(rect, new float[]{topLeftRadius, topLeftRadius, topRightRadius, topRightRadius, bottomRightRadius, bottomRightRadius, bottomLeftRadius, bottomLeftRadius}, Path.Direction.CW);
        }
    }

    private void updateShader() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return; 
        }
        Bitmap bitmap = toBitmap(drawable);
        if (bitmap == null)
            return;
        // CLAMP repeats the edge pixels wherever the scaled bitmap does not reach.
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        float scale = 1.0f;
        if (shapeType == 0) {
            // In a circular way
            int bitmapSize = Math.min(bitmap.getWidth(), bitmap.getHeight());
            // Scales the shorter bitmap side to the view size and centres the longer side: a 300
            // by 200 bitmap in a 100px view gives scale 0.5, a 150 by 100 image, dx=25 and dy=0.
            scale = viewSize * 1.0f / bitmapSize;
            float dx = (bitmap.getWidth() * scale - viewSize) / 2;
            float dy = (bitmap.getHeight() * scale - viewSize) / 2;
            matrix.setTranslate(-dx, -dy);
        } else {
            // Rounded rectangles and ellipse
            if (bitmap.getWidth() != getWidth() || bitmap.getHeight() != getHeight()) {
                // The larger ratio makes both sides cover the view: a 100 by 100 bitmap in a 200
                // by 100 view gives scale 2, a 200 by 200 image, dx=0 and dy=50, so the middle
                // band is shown.
                scale = Math.max(getWidth() * 1.0f / bitmap.getWidth(), getHeight() * 1.0f / bitmap.getHeight());
                float dx = (bitmap.getWidth() * scale - getWidth()) / 2;
                float dy = (bitmap.getHeight() * scale - getHeight()) / 2;
                matrix.setTranslate(-dx, -dy);
            }
        }
        // preScale after setTranslate applies the scale to the bitmap first and the translation
        // after it, so the dx and dy worked out in scaled pixels come out right.
        matrix.preScale(scale, scale);
        shader.setLocalMatrix(matrix);
        fillPaint.setShader(shader);
    }
 
    private Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable)
            return ((BitmapDrawable) drawable).getBitmap();
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        // Drawables with no intrinsic size, such as a ColorDrawable, report -1 and give null, so
        // updateShader returns without changing the paint.
        if (w > 0 && h > 0) {
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, w, h);
            drawable.draw(canvas);
            return bitmap;
        }
        return null;
    }
 
    private int dpToPx(int dp) {
        // The result is truncated: at density 2.0, 10dp gives 20px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
