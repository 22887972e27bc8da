package ice.htmlbrowser;

/**
 * A box with live content (images, applets, tables holding them) that is started when the
 * document is shown and stopped when it is left or interrupted.
 */
interface ActiveBox {
	public void activeShow();
	public void activeHide();
	public void activeInterrupt();
}
