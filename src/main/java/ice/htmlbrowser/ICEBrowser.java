package ice.htmlbrowser;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.PrintJob;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Externalizable;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.net.URL;
import java.util.Properties;

/**
 * ICEBrowser may be installed in any AWT Container.
 */

public class ICEBrowser extends Applet implements Externalizable,
                WindowListener, ActionListener, PropertyChangeListener {
  ////////////////////////////////////////
  ////       Instance Variables       ////
  ////////////////////////////////////////

  /**
   * The ICE Browser
   *
   * @see Browser
   */
  private Browser browser;
  /** 
   * The Applet frame.
   *
   * @see Frame
  */
  private Frame frame;
  /**
   * The Location field.
   *
   * @see TextField
   */
  private TextField locationField;
  /**
   * The Encoding field.
   *
   * @see TextField
   */
  private TextField encodingField;
  /**
   * The Search field.
   *
   * @see TextField
   */
  private TextField search;
  /**
   * The status label.
   *
   * @see Label
   */
  private Label status;
  /**
   * The panel grouping all the controls.
   *
   * @see Panel
   */
  private Panel controls;
  /**
   * Control visible flag.
   */
  private boolean controlsVisible = true;
  /**
   * Status visible flag.
   */
  private boolean statusVisible = true;
  /**
   * The initial location.
   */
  private String location;
  /**
   * Search variables.
   */
  private String searchText = "";
  /**
   * -1 is stored whenever the search text changes; otherwise the index returned by the previous
   * search is passed back, so pressing Enter again continues from it.
   */
  private int searchIndex = -1;
  /**
   * Print properties.
   */
  private Properties printProperties = new Properties();

  ////////////////////////////////////////
  ////          Constructors          ////
  ////////////////////////////////////////

  /**
   * A main to be able to invoke the browser outside a WWW Browser.
   */
  public static void main(String args[]) {
    // Applet code runs in the sandbox.
    System.setSecurityManager(new BrowserSecurityManager());
    // Create the window.
    String defURL = new String("http://www.home.example");
    Frame frame = new Frame();
    frame.setLayout(new BorderLayout());
    // The window exists before the first load starts, so the title that load sets reaches it.
    frame.addNotify();
    // The first command-line argument, if any, is the page to open; otherwise the default address
    // is used.
    frame.add(new ICEBrowser(args.length >= 1 ? args[0] : defURL, frame), "Center");
    frame.setSize(400, 600);
    frame.setVisible(true);
  }

  /**
   * Construct the ICE Applet.
   */
  public ICEBrowser() {
    // Used by applet and bean hosts and by Externalizable, which needs a public no-arg
    // constructor. With no frame there is no close handler, icon or title update, and nothing is
    // loaded.
    this(null, null);
  }

  public ICEBrowser(String location, Frame frame) {
    super();
    this.location = location;
    this.frame = frame;
    // Create the top-level container and add contents to it.
    setLayout(new BorderLayout());
    // Listen for the window closing.
    if (frame != null) {
      frame.addWindowListener(this);
    }
    // Add an icon.
    if (frame != null) {
      URL url;
      // A '/' path separator is taken as Unix and gets the 48-pixel icon. A resource that is not
      // found yields null and no icon is set.
      if (File.separatorChar == '/') { // Unix
        url = getClass().getResource("ibicon48.gif");
      } else {
        url = getClass().getResource("ibicon32.gif");
      }
      if (url != null) {
        frame.setIconImage(getToolkit().getImage(url));
      }
    }
    // Create the toolbar using buttons.
    Panel buttons = new Panel();
    buttons.setLayout(new FlowLayout(FlowLayout.LEFT));
    buttons.setFont(new Font("SansSerif", Font.BOLD, 14));
    Button button;
    button = new Button("Back");
    button.addActionListener(this);
    buttons.add(button);
    button = new Button("Forward");
    button.addActionListener(this);
    buttons.add(button);
    button = new Button("Reload");
    button.addActionListener(this);
    buttons.add(button);
    button = new Button("Stop");
    button.addActionListener(this);
    buttons.add(button);
    button = new Button("Scroll");
    button.addActionListener(this);
    buttons.add(button);
    button = new Button("Print");
    button.addActionListener(this);
    buttons.add(button);
    encodingField = new TextField("<encoding>" , 12);
    encodingField.setFont(new Font("SansSerif", Font.PLAIN, 12));
    encodingField.addActionListener(this);
    buttons.add(encodingField);
    search = new TextField("<search>" , 12);
    search.setFont(new Font("SansSerif", Font.PLAIN, 12));
    search.addActionListener(this);
    buttons.add(search);
    // Create the location field.
    Container locPanel = new Panel();
    locPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
    locationField = new TextField(80);
    locationField.addActionListener(this);
    locPanel.add(locationField);
    // Panel for controls.
    controls = new Panel();
    controls.setLayout(new BorderLayout());
    controls.setBackground(Color.lightGray);
    controls.add("North", buttons);
    controls.add("South", locPanel);
    // Status field.
    status = new Label("ICE Browser 4.08", Label.CENTER);
    // Add components.
    add("North", controls);
    add("South", status);
    // The browser.
    browser = new Browser();
    // Registered before the first gotoLocation below, so events raised by the initial load reach
    // this panel.
    browser.addPropertyChangeListener(this);
    add("Center", browser);
    setSize(300, 400);
    if (location != null) {
      browser.gotoLocation(location, "_top", null);
    }
  }

  public Browser getBrowser() {
    return browser;
  }

  ////////////////////////////////////////
  ////           Applet API           ////
  ////////////////////////////////////////

  /**
   * Init method of the Applet class.
   */
  public void init() {
  }

  /**
   * Start method of the Applet class.
   */
  public void start() {
  }

  /**
   * Stop method of the Applet class.
   */
  public void stop() {
  }

  ////////////////////////////////////////
  ////         EventListener          ////
  ////////////////////////////////////////

  public void actionPerformed(ActionEvent e) {
    String cmd = e.getActionCommand();
    // Text fields are matched by event source before any command-string test. A field's command is
    // its text, which could equal a button label.
    if (e.getSource() == locationField) {
      browser.gotoLocation(locationField.getText());
      return;
    } else if (e.getSource() == encodingField) {
      browser.setEncoding(encodingField.getText());
      return;
    } else if (e.getSource() ==  search) {
      String newSearchText = search.getText();
      // Unchanged text continues from the last index. New text restarts at -1.
      if (! newSearchText.equals(searchText)) {
        searchText = newSearchText;
        searchIndex = -1;
      }
      searchIndex = browser.search(searchIndex, newSearchText, false);
      return;
    } else if (cmd.equals("Scroll")) {
      // XOR 1 flips only the lowest bit of the mode, e.g. 0 becomes 1 and 3 becomes 2.
      browser.setScrollMode(browser.getScrollMode() ^ 1);
      return;
    } else if (cmd.equals("Back")) {
      browser.goBack();
      return;
    } else if (cmd.equals("Forward")) {
      browser.goForward();
      return;
    } else if (cmd.equals("Reload")) {
      browser.reload();
      return;
    } else if (cmd.equals("Stop")) {
      browser.htmlInterrupt();
    } else if (cmd.equals("Print")) {
      printDoc();
    }
  }

  void printDoc() {
    // AWT returns null from getPrintJob when the print dialog is cancelled, and that value is
    // passed on unchanged.
    PrintJob job = getToolkit().getPrintJob(BrowserTools.frameOf(this), "ICE Browser", printProperties);
    browser.printDoc(job);
  }

  /**
   * Catch the change of property.
   */
  public void propertyChange(PropertyChangeEvent e) {
    // Only events from this panel's own browser are handled. New values are cast to String, so any
    // other type throws ClassCastException here.
    if (e.getSource() == browser) {
      String property = e.getPropertyName();
      if (property.equals("statusString")) { // The status of Tasks.
        status.setText((String) e.getNewValue());
      } else if (property.equals("documentBase")) { // The new base of the document.
        locationField.setText((String) e.getNewValue());
      } else if (property.equals("documentTitle") && frame != null) { // The new title to display.
        // A title "Home" is shown as "ICE Browser - [Home]". A null value appends as "null".
        // Titles are set only when a frame was given.
        frame.setTitle(new StringBuffer("ICE Browser - [").append(e.getNewValue()).append("]").toString());
      } else if (property.equals("parsingProgress")) {
        updateProgress((String) e.getNewValue());
      }
    }
  }

  /**
   * Shows the parsing progress, given as "read length ...", in the status label.
   */
  private  void updateProgress(String prop) {
    // The value has the form "read length rest", e.g. "2048 4096 page.html", which gives read 2048
    // and length 4096. Without two spaces nothing is shown.
    int pos1 = prop.indexOf(' ');
    int pos2 = prop.indexOf(' ', pos1 + 1);
    if (pos1 >= 0 && pos2 >= 0 && pos2 != pos1) {
      String baseName = prop.substring(pos2);
      try {
        int read = Integer.parseInt(prop.substring(0, pos1));
        int length = Integer.parseInt(prop.substring(pos1 + 1, pos2));
        String newStatus;
        if (read == length) {
          newStatus = "Parsing done";
        } else {
          if (length <= 0) {
            // An unknown length shows kilobytes read: 5120 >> 10 gives "5K read".
            newStatus = new StringBuffer(" ").append(read >> 10).append("K read").toString();
          } else {
            // 2048 * 100 / 4096 gives "50% read".
            newStatus = new StringBuffer(" ").append((read * 100L) / length).append("% read").toString();
          }
        } 
        // A number that fails to parse is caught below and leaves the status text unchanged.
        status.setText(newStatus);
      } catch (Exception ex) {}
    }
  }

  ////////////////////////////////////////
  ////         WindowListener         ////
  ////////////////////////////////////////

  public void windowClosing(WindowEvent e) {
    // Registered only when a frame was passed in. Closing it ends the whole JVM.
    System.exit(0);
  }
  public void windowClosed(WindowEvent e) {}
  public void windowOpened(WindowEvent e) {}
  public void windowIconified(WindowEvent e) {}
  public void windowDeiconified(WindowEvent e) {}
  public void windowActivated(WindowEvent e) {}
  public void windowDeactivated(WindowEvent e) {}

  ////////////////////////////////////////
  ////              JavaBean          ////
  ////////////////////////////////////////

  public String getVersion() {
    return "4.08";
  }

  public void setVersion(String v) {
  }

  public String getCurrentLocation() {
    // This switches the browser's current frame to "_top" as a side effect, so the top-level
    // location is reported.
    browser.setCurrentFrame("_top");
    return browser.getCurrentLocation();
  }

  public void setCurrentLocation(String location) {
    browser.gotoLocation(location);
  }

  public void setVisibleStatus(boolean visible) {
    // The panel is added or removed only when the state changes, so it is never added twice.
    // validate() redoes the layout.
    if (statusVisible && !visible) {
      statusVisible = false;
      remove(status);
      validate();
    } else if (!statusVisible && visible) {
      statusVisible = true;
      // It is re-added at the same border position as in the constructor.
      add("South", status);
      validate();
    }
  }

  public boolean isVisibleStatus() {
    return  statusVisible;
  }

  public void setVisibleControl(boolean visible) {
    if (controlsVisible && !visible) {
      controlsVisible = false;
      remove(controls);
      validate();
    } else if (!controlsVisible && visible) {
      controlsVisible = true;
      add("North", controls);
      validate();
    }
  }

  public boolean isVisibleControl() {
    return  controlsVisible;
  }

  /**
   * The write order (size, control visibility, location, name) must match the reads in
   * readExternal. Status visibility is not stored. An IOException is logged and passed on.
   */
  public void writeExternal(ObjectOutput out) throws IOException {
    try {
      out.writeObject(getSize());
      out.writeObject(new Boolean(isVisibleControl()));
      out.writeObject(getCurrentLocation());
      out.writeObject(getName());
    } catch (IOException e) {
      System.err.println("ICE Browser: cannot serialize");
      throw e;
    }
  }

  /**
   * Any failure, including a bad cast, is logged and passed on. Settings applied before the failure
   * stay in effect.
   */
  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
    try {
      Dimension size = (Dimension) in.readObject();
      Boolean visible = (Boolean) in.readObject();
      location = (String) in.readObject();
      String name = (String) in.readObject();
      setSize(size);
      setName(name);
      setVisibleControl(visible.booleanValue());
      if (location != null) {
        browser.gotoLocation(location, "_top", null);
      }
      setVisible(true);
    } catch (Exception e) {
      System.err.println("ICE Browser: cannot deserialize");
      throw e;
    }
  }
}
