/*
 * Ordinals are ToolAdapter row positions, so reordering moves rows.
 */
package wild.animal.instadp.frames.tools;

/**
 * The editor's tools, in the order ToolAdapter lists them.
 */
public enum ToolType {
    CAMERA,
    GALLERY,
    FRAME,
    FAVORITE,
    SHARE
}
