package ice.htmlbrowser;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Label;
import java.awt.Point;
import java.awt.PrintJob;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Modal dialog for doc.printPages, which runs on its own "printer" thread. The dialog is disposed when
 * that call returns or Cancel is pressed.
 */
class PrintDialog extends Dialog implements ActionListener, Runnable
{
    private DocumentFrame doc;
    private PrintJob pj;
    private Label status;
    private Button cancelButton;
    private Thread thread;

    PrintDialog(DocumentFrame doc, PrintJob pj)
    {
	super(BrowserTools.frameOf(doc), "Printing", true);
	this.doc = doc;
	this.pj = pj;

	setLayout(new BorderLayout());
	status = new Label("Initializing printing", Label.CENTER);
	cancelButton = new Button("Cancel");
	cancelButton.addActionListener(this);
	add("Center", status);
	add("South", cancelButton);
	pack();

	Dimension dialogSize = getSize();
	Point p = doc.getLocationOnScreen();
	Dimension docSize = doc.getSize();

	// Centers on the document: an 800-wide frame and a 200-wide dialog put the dialog 300 pixels
	// in.
	setLocation(
		p.x + (docSize.width - dialogSize.width) / 2,
		p.y + (docSize.height - dialogSize.height) / 2);

	thread = new Thread(this, "printer");
	thread.start();
    }

    public void actionPerformed(ActionEvent evt)
    {
	if (evt.getSource() == cancelButton)
	{
	    // doc.cancelPrint is called before the dialog closes.
	    doc.cancelPrint();
	    dispose();
	}
    }

    public void run()
    {
	doc.printPages(pj, status);
	dispose();
    }
}
