/*
 * Twelve transition kinds. TextLayer uses FADE as its default animation.
 */
package unnamed;

public enum TransitionType {
    NONE, FADE, FLY, LANDING, ROTATION, GROW, FLIP_V, FLIP_H, RANDOM_BAR, EXPAND, TRANSLATE_X, TRANSLATE_Y
}
