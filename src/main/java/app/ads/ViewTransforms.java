/*
 * Sets scale, translation, rotation and pivot on a view at any API level. Each setter checks
 * ViewTransformAnimation.isPreHoneycomb first. Otherwise it calls the View's own setter. On old
 * systems, scale and translation are stored on the object that ViewTransformAnimation.attach
 * returns for that view.
 */
package app.ads;

import android.view.View;

/**
 * Static scale, translation, rotation and pivot setters. Before Honeycomb a View has none of these,
 * so scale and translation go through ViewTransformAnimation there and rotation and pivot do
 * nothing.
 */
public final class ViewTransforms {

    public static void setScaleX(View view, float scaleX) {
        if (ViewTransformAnimation.isPreHoneycomb) {
            ViewTransformAnimation.attach(view).setScaleX(scaleX);
        } else {
            view.setScaleX(scaleX);
        }
    }

    public static void setScaleY(View view, float scaleY) {
        if (ViewTransformAnimation.isPreHoneycomb) {
            ViewTransformAnimation.attach(view).setScaleY(scaleY);
        } else {
            view.setScaleY(scaleY);
        }
    }

    public static void setTranslationX(View view, float translationX) {
        if (ViewTransformAnimation.isPreHoneycomb) {
            ViewTransformAnimation.attach(view).setTranslationX(translationX);
        } else {
            view.setTranslationX(translationX);
        }
    }

    public static void setTranslationY(View view, float translationY) {
        if (ViewTransformAnimation.isPreHoneycomb) {
            ViewTransformAnimation.attach(view).setTranslationY(translationY);
        } else {
            view.setTranslationY(translationY);
        }
    }

    public static void setRotation(View view, float rotation) {
        // On old systems the rotation value is dropped silently, so callers cannot rely on
        // rotation there.
        if (!ViewTransformAnimation.isPreHoneycomb) {
            view.setRotation(rotation);
        }
    }

    public static void setPivotX(View view, float pivotX) {
        // Like rotation, the pivot is ignored on old systems.
        if (!ViewTransformAnimation.isPreHoneycomb) {
            view.setPivotX(pivotX);
        }
    }
}
