package libs;

/**
 * The image viewer's slide hook (kind 17), set on its MiSliderLayout: the layout reads the viewer
 * from target to show the current image's name and position.
 */
public final class SlideCallback {
	public final Object target;
	public final byte kind;

	public SlideCallback(Object target, byte kind) {
		this.target = target;
		this.kind = kind;
	}
}
