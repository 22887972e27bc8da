package ice.htmlbrowser;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Asks for the login and password of a realm. The dialog is modal and shown by the constructor,
 * so the answers can be read as soon as it returns; both are null after Cancel.
 */
class AuthDialog extends Dialog implements ActionListener {
	private TextField login = new TextField(20);
	private TextField password = new TextField(20);
	private Button cancel = new Button("Cancel");
	private boolean accepted;

	AuthDialog(Frame owner, String realm) {
		super(owner, "Authorization", true);
		setLayout(new GridLayout(0, 2));
		password.setEchoChar('*');
		Button ok = new Button("OK");
		ok.addActionListener(this);
		cancel.addActionListener(this);
		password.addActionListener(this);
		add(new Label("Realm"));
		add(new Label(realm));
		add(new Label("Login"));
		add(login);
		add(new Label("Password"));
		add(password);
		add(ok);
		add(cancel);
		pack();
		setVisible(true);
	}

	public void actionPerformed(ActionEvent e) {
		accepted = e.getSource() != cancel;
		dispose();
	}

	String getLogin() { return accepted ? login.getText() : null; }
	String getPassword() { return accepted ? password.getText() : null; }
}
