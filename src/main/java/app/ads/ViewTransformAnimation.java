/*
 * Lets code set a View's scale and translation by attaching a zero-length Animation that keeps its
 * final transformation. applyTransformation writes the stored alpha and the matrix built by
 * applyMatrix into the Transformation the framework applies when drawing. Each setter records the
 * view's transformed bounds before the change, stores the new value, then invalidates the union of
 * the old and new bounds on the parent. This redraws both the area the view leaves and the area it
 * moves into. The view is held weakly throughout.
 */
package app.ads;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public final class ViewTransformAnimation
		extends Animation {

	public static final boolean isPreHoneycomb = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;

	/**
	 * Keys are weak, so an entry goes away once its View is collected. Because the animation holds
	 * its View only through a WeakReference, the value does not keep the key alive.
	 */
	private static final WeakHashMap<View, ViewTransformAnimation> instances = new WeakHashMap<View, ViewTransformAnimation>();

	public static ViewTransformAnimation attach(View view) {
		ViewTransformAnimation instance = instances.get(view);
		// A new instance is made when the view's current animation has been replaced. attach then
		// always returns the animation actually set on the view.
		if (instance == null || instance != view.getAnimation()) {
			instance = new ViewTransformAnimation(view);
			instances.put(view, instance);
		}
		return instance;
	}

	private final WeakReference<View> view;
	private float alpha = 1f;
	private float scaleX = 1f;
	private float scaleY = 1f;
	private float translationX;
	private float translationY;

	private final RectF oldBounds = new RectF();
	private final RectF newBounds = new RectF();
	private final Matrix matrix = new Matrix();

	private ViewTransformAnimation(final View view) {
		// A duration of 0 with fillAfter keeps the transformation applied after the animation
		// ends, so the set values persist.
		setDuration(0);
		setFillAfter(true);
		view.setAnimation(this);
		this.view = new WeakReference<View>(view);
	}

	public void setScaleX(float scaleX) {
		// Equal values return early and cause no invalidation. The same pattern is used in each
		// setter below.
		if (this.scaleX != scaleX) {
			// The old bounds must be taken before the field changes, or the area the view leaves
			// would not be redrawn.
			updateOldBounds();
			this.scaleX = scaleX;
			invalidateBounds();
		}
	}

	public void setScaleY(float scaleY) {
		if (this.scaleY != scaleY) {
			updateOldBounds();
			this.scaleY = scaleY;
			invalidateBounds();
		}
	}

	public void setTranslationX(float translationX) {
		if (this.translationX != translationX) {
			updateOldBounds();
			this.translationX = translationX;
			invalidateBounds();
		}
	}

	public void setTranslationY(float translationY) {
		if (this.translationY != translationY) {
			updateOldBounds();
			this.translationY = translationY;
			invalidateBounds();
		}
	}

	private void updateOldBounds() {
		final View view = this.view.get();
		if (view != null) {
			computeBounds(oldBounds, view);
		}
	}

	private void invalidateBounds() {
		final View view = this.view.get();
		if (view != null && view.getParent() != null) {
			final RectF newBounds = this.newBounds;
			computeBounds(newBounds, view);
			// For example, a 100-wide view at left 0 whose translationX goes from 0 to 50 has old
			// bounds 0..100 and new bounds 50..150. The parent then invalidates 0..150.
			newBounds.union(oldBounds);
			((View) view.getParent()).invalidate(
					(int) Math.floor(newBounds.left), (int) Math.floor(newBounds.top),
					(int) Math.ceil(newBounds.right), (int) Math.ceil(newBounds.bottom));
		}
	}

	private void computeBounds(final RectF outBounds, final View view) {
		outBounds.set(0, 0, view.getWidth(), view.getHeight());
		final Matrix matrix = this.matrix;
		matrix.reset();
		applyMatrix(matrix, view);
		matrix.mapRect(outBounds);
		outBounds.offset(view.getLeft(), view.getTop());
		// The edges are swapped if the mapped rectangle comes out reversed, so left is never
		// greater than right and top is never greater than bottom before invalidate.
		if (outBounds.right < outBounds.left) {
			final float f = outBounds.right;
			outBounds.right = outBounds.left;
			outBounds.left = f;
		}
		if (outBounds.bottom < outBounds.top) {
			final float f = outBounds.top;
			outBounds.top = outBounds.bottom;
			outBounds.bottom = f;
		}
	}

	private void applyMatrix(final Matrix matrix, final View view) {
		final float width = view.getWidth();
		final float height = view.getHeight();
		final float px = width / 2f;
		final float py = height / 2f;
		final float scaleX = this.scaleX;
		final float scaleY = this.scaleY;
		if (scaleX != 1f || scaleY != 1f) {
			matrix.postScale(scaleX, scaleY);
			// This shift keeps scaling centred on the view. With px = width/2 it equals
			// -(scaleX*width - width)/2. For example, width 100 and scaleX 2 shift by -50, so the
			// view spans -50..150 around its centre at 50.
			matrix.postTranslate(-(px / width) * (scaleX * width - width), -(py / height) * (scaleY * height - height));
		}
		matrix.postTranslate(this.translationX, this.translationY);
	}

	@Override
	protected void applyTransformation(final float interpolatedTime, final Transformation t) {
		final View view = this.view.get();
		// If the view has been collected, the Transformation is left as it is.
		if (view != null) {
			t.setAlpha(this.alpha);
			applyMatrix(t.getMatrix(), view);
		}
	}
}
