/*
 * Mutable settings for one collage cell: margins, padding, border colour and width, corner radius,
 * visibility, a tag and a caption, plus the video fields noted below. It holds no logic. Every
 * styling field, and start, has a getter. label, endText and the crop values have setters only.
 * Every int field starts at 0 and every String starts at null.
 */
package unnamed;

public class FrameStyle {
    private int marginRight;
    private int paddingX;
    private int marginLeft;
    private int marginBottom;
    private int paddingY;
    private int borderColor;
    private int cornerRadius;
    private int marginTop;
    /**
     * Boxed, so it stays null until setVisible is called; unboxing it before then throws a
     * NullPointerException.
     */
    private Boolean visible;
    private int borderWidth;
    private String tag;
    private String caption;
    // The collage cell's video, its start and end and its crop rectangle.
    private String label;
    /**
     * start is an int while the end is kept as text in endText; nothing here relates the two.
     */
    private int start;
    private String endText;
    /**
     * The crop origin and size are set independently, with no check that width or height is
     * positive.
     */
    private int cropX;
    private int cropY;
    private int cropWidth;
    private int cropHeight;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
    }

    public int getPaddingX() {
        return paddingX;
    }

    public void setPaddingX(int paddingX) {
        this.paddingX = paddingX;
    }

    public int getPaddingY() {
        return paddingY;
    }

    public void setPaddingY(int paddingY) {
        this.paddingY = paddingY;
    }

    /**
     * Returns the boxed value, which is null if setVisible was never called.
     */
    public Boolean getVisible() {
        return visible;
    }

    public void setVisible(Boolean visible) {
        this.visible = visible;
    }

    public int getMarginTop() {
        return marginTop;
    }

    public void setMarginTop(int marginTop) {
        this.marginTop = marginTop;
    }

    public int getMarginLeft() {
        return marginLeft;
    }

    public void setMarginLeft(int marginLeft) {
        this.marginLeft = marginLeft;
    }

    public int getMarginRight() {
        return marginRight;
    }

    public void setMarginRight(int marginRight) {
        this.marginRight = marginRight;
    }

    public int getMarginBottom() {
        return marginBottom;
    }

    public void setMarginBottom(int marginBottom) {
        this.marginBottom = marginBottom;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public void setEndText(String endText) {
        this.endText = endText;
    }

    public void setCropX(int cropX) {
        this.cropX = cropX;
    }

    public void setCropY(int cropY) {
        this.cropY = cropY;
    }

    public void setCropWidth(int cropWidth) {
        this.cropWidth = cropWidth;
    }

    public void setCropHeight(int cropHeight) {
        this.cropHeight = cropHeight;
    }
}
