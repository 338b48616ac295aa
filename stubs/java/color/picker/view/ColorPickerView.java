// Stand-in for the colour-picker library the app was built with (no registry serves it), written
// from the app's callers: it listens to touches on a target view and reports the colour of the
// target's image under the finger.
package color.picker.view;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class ColorPickerView {

    public interface ColorChangeListener {
        void onColorChanged(int selectedColor);
    }

    public interface SelectionListener {
        void onSelectionStarted(MotionEvent event);

        void onSelectionEnded(MotionEvent event);
    }

    private final View target;
    private SelectionListener selectionListener;

    public ColorPickerView(View target, final ColorChangeListener colorChangeListener) {
        this.target = target;
        target.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        if (selectionListener != null) {
                            selectionListener.onSelectionStarted(event);
                        }
                        colorChangeListener.onColorChanged(colorAt(event.getX(), event.getY()));
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        colorChangeListener.onColorChanged(colorAt(event.getX(), event.getY()));
                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (selectionListener != null) {
                            selectionListener.onSelectionEnded(event);
                        }
                        return true;
                }
                return false;
            }
        });
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /** The pixel of the target's image under the view point (x, y); 0 when there is none. */
    private int colorAt(float x, float y) {
        if (!(target instanceof ImageView)) {
            return 0;
        }
        ImageView image = (ImageView) target;
        Drawable drawable = image.getDrawable();
        if (!(drawable instanceof BitmapDrawable)) {
            return 0;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        Matrix toDrawable = new Matrix();
        image.getImageMatrix().invert(toDrawable);
        float[] point = {x - image.getPaddingLeft(), y - image.getPaddingTop()};
        toDrawable.mapPoints(point);
        int px = (int) (point[0] * bitmap.getWidth() / drawable.getIntrinsicWidth());
        int py = (int) (point[1] * bitmap.getHeight() / drawable.getIntrinsicHeight());
        if (px < 0 || py < 0 || px >= bitmap.getWidth() || py >= bitmap.getHeight()) {
            return 0;
        }
        return bitmap.getPixel(px, py);
    }
}
