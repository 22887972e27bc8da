package ice.htmlbrowser;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.List;
import java.awt.Scrollbar;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

/**
This class acts as an emulator for the Choice widget in AWT.
It uses a button that pops up a WindowChoice containing a List.
*/
 

class FormChoice extends Button implements ActionListener, ItemListener, 
MouseListener, AdjustmentListener, ComponentListener, WindowListener {
    
    private WindowChoice popup;
    
    private List list;
    
    private Dimension cachedPreferredSize;
    
    /** The ice equivalent of a Choice control*/
    FormChoice () {
        // The placeholder label stays until the first add, which selects item 0.
        super ("-----------");
        addActionListener (this);
        
        list = new List();
        list.addItemListener(this);
    }
        
    public Dimension getPreferredSize () {
        // The size is computed once, from the wider of the button's own preferred width and the
        // widest item, plus 10. Items added afterwards do not change it. Copies are returned so
        // callers cannot alter the cache.
        if (cachedPreferredSize != null) {
          return new Dimension(cachedPreferredSize);
        }
        Dimension d = super.getPreferredSize();
        if (getFont() == null) {
            return d;
        }
        FontMetrics fontMetrics = getFontMetrics (getFont());
        if (fontMetrics == null) {
            return d;
        }
        String[] items = list.getItems();
        for (int i = 0; i < items.length; i++) {
            int width = fontMetrics.stringWidth(items[i]);
            if (width > d.width) {
                d.width = width;
            }
        }
        d.width += 10;
        cachedPreferredSize = d;
        return new Dimension(cachedPreferredSize);
    }
    
    /*
    This gets called when one of the items of the list is selected.
    */
    public void itemStateChanged(ItemEvent e) {
        // Choosing an item closes the popup, removes the outside listeners, and re-adds the action
        // listener that was removed while the popup was open.
        if (list.getSelectedItem() != null) {
            setLabel(list.getSelectedItem());
        }
        setFrameListeners(false);
        popup.dispose();
        this.addActionListener(this);
    }
    
    /*
    This gets called when a trigger activates the button. A trigger could 
    be a mouse click or a key event causing the button to be selected.
    */
    public void actionPerformed(ActionEvent e) {
        // Size the popup to the item count + 1
        Dimension size = new Dimension(getSize().width, 
            getFontMetrics(getFont()).getHeight() * (list.getItemCount()+1));
        Frame frame = BrowserTools.frameOf (this);
        // An open popup is closed first. Its re-added listener is then removed at once, so the
        // button never ends up registered twice and ignores actions while the popup is open.
        if (popup != null && popup.isShowing()) {
            setFrameListeners(false);
            popup.dispose();
            this.addActionListener(this);
        }

        // The action listener stays removed while the popup is open.
        if (frame != null) {
            removeActionListener(this);
            popup = new WindowChoice (frame, getSize(), getLocationOnScreen(), size);
            popup.add(list);
            setFrameListeners(true);
            if (!popup.isShowing()) {
                popup.show();
                popup.toFront();
            }
        }
    }
    
    /**
    Add an item to the choice
    */
    synchronized void add (String text) {
        // The first item added is selected so the label shows it instead of the placeholder.
        list.add(text);
        if (list.getItemCount() == 1) {
            select(0);
        }
    }
    
    /**
    Return the index of the currently selected item
    */
    int getSelectedIndex () {
        return list.getSelectedIndex();
    }
    
    synchronized void select (int pos) {
        list.select(pos);
        if (list.getSelectedItem() != null) {
            setLabel (list.getSelectedItem());
        }
    }
    
    /**
     * Listeners go on the frame and, recursively, on every component inside it. Then any mouse
     * press, scrollbar adjustment, or frame move, resize, show, hide, close or iconify closes the
     * popup. Removing them walks the same tree.
     */
    private void setFrameListeners (boolean add) {
        Frame frame = BrowserTools.frameOf(this);
        if (frame == null) {
          return;
        }
        if (add) {
            frame.addComponentListener(this);
            frame.addWindowListener(this);
        }
        else {
            frame.removeComponentListener(this);
            frame.removeWindowListener(this);
        }
        setComponentListeners(frame, add);
    }

    
    private void setComponentListeners (Component comp, boolean add) {
        if (comp == null) return;
        if (comp instanceof Container) {
          Container container = (Container)comp;
          int count = container.getComponentCount();
          for (int i = 0; i < count; i++) {
            setComponentListeners(container.getComponent(i), add);
          }
        }
        if (add) {
            // Scrollbars get an adjustment listener instead of a mouse listener, so dragging one
            // also closes the popup.
            if (comp instanceof Scrollbar) {
                ((Scrollbar)comp).addAdjustmentListener(this);
            }
            else {
                comp.addMouseListener(this);
            }
        }
        else {
            if (comp instanceof Scrollbar) {
                ((Scrollbar)comp).removeAdjustmentListener(this);
            }
            else {
                comp.removeMouseListener(this);
            }
        }
    }

    
    // These mouse events will be fired if the user acts outside of the list.
    public void     mouseReleased   (MouseEvent event) {}
    public void     mousePressed    (MouseEvent event) {
        setFrameListeners(false);
        popup.dispose();
        this.addActionListener(this);
    }
    public void     mouseClicked    (MouseEvent event) {}
    public void     mouseEntered    (MouseEvent event) {}
    public void     mouseExited     (MouseEvent event) {}
    

    // These adjustment events will be fired when a scrollbar, if any, is adjusted.
    public void adjustmentValueChanged(AdjustmentEvent evt) {
        setFrameListeners(false);
        popup.dispose();
        this.addActionListener(this);
    }

    // These component events will be fired when the frame is moved, resized, shown or hidden.
    public void componentResized    (ComponentEvent event) {
        setFrameListeners(false);
        popup.dispose();
        this.addActionListener(this);
    }
    public void componentMoved      (ComponentEvent event) {
        setFrameListeners(false);
        popup.dispose();
        this.addActionListener(this);
    }
    public void componentShown      (ComponentEvent event) {
        setFrameListeners(false);
        popup.dispose();
        this.addActionListener(this);
    }
    public void componentHidden     (ComponentEvent event) {
        setFrameListeners(false);
        popup.dispose();
        this.addActionListener(this);
    }
    
    // These window events will be fired when the frame is closing or iconified.
    public void windowActivated     (WindowEvent e) {}
    public void windowClosed        (WindowEvent e) {}
    public void windowClosing       (WindowEvent e) {
        setFrameListeners(false);
        popup.dispose();
        this.addActionListener(this);
    }
    public void windowDeactivated   (WindowEvent e) {}
    public void windowDeiconified   (WindowEvent e) {}
    public void windowIconified     (WindowEvent e) {
        setFrameListeners(false);
        popup.dispose();
        this.addActionListener(this);
    }
    public void windowOpened        (WindowEvent e) {}
}
