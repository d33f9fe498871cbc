package com.novell.application.tomcat.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.border.EmptyBorder;

/**
 * Prompt whose password is stored when OK is pressed, or as empty when the window is closed;
 * callers poll getPassword, which returns null until then.
 */
public class GenericPasswordDialog extends JDialog implements ActionListener {

	private volatile String password = null;
	private JPasswordField pwField = null;
	JButton button = null;
	private String prompt;
	
	public static void main(String[] args) {
		GenericPasswordDialog me = new GenericPasswordDialog("Please Enter a Password");
		me.show();
		String pw = null;
		// poll until the dialog has delivered a password
		while(pw == null) {
			pw = me.getPassword();
			try {
				// Sleeping between polls stops the loop from spinning while the event thread
				// handles input.
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}

		}
		System.out.println("Your top secret password is:"+pw);
		System.exit(0);		
	}

	
	/**
	 * Null until OK is pressed or the window is closed.
	 */
	public String getPassword() {
		return this.password;
	}

	
	
	public GenericPasswordDialog(String prompt) {
	
		
		final JLabel promptLabel = new JLabel(prompt);
		pwField = new JPasswordField();
		promptLabel.setLabelFor(pwField);
		pwField.setName("Password");

		button = new JButton("OK");
		// Enter in the field clicks OK, so both routes store the password through actionPerformed.
		pwField.addKeyListener(new KeyAdapter() {

			public void keyPressed(KeyEvent e) {
				if(e.getKeyCode() == KeyEvent.VK_ENTER) {
					button.doClick();
				}
				
			}
		});
		
		// actionPerformed matches on this exact command string, so the two must stay equal.
		button.setActionCommand("OK");
		button.setName("OK");
		button.addActionListener(this);

		Container cp = this.getContentPane();

		JPanel thePanel = new JPanel();
		thePanel.setLayout(new BoxLayout(thePanel, BoxLayout.Y_AXIS));

		thePanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		thePanel.add(Box.createRigidArea(new Dimension(0, 5)));

		promptLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
		thePanel.add(promptLabel);
		thePanel.add(Box.createRigidArea(new Dimension(0, 5)));

		pwField.setAlignmentX(Component.CENTER_ALIGNMENT);
		thePanel.add(pwField);
		thePanel.add(Box.createRigidArea(new Dimension(0, 5)));

		
		JPanel butPanel = new JPanel();
		butPanel.setAlignmentX(Component.CENTER_ALIGNMENT);
		GridBagLayout gridBag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		butPanel.setLayout(gridBag);
		c.anchor = GridBagConstraints.CENTER;
		gridBag.setConstraints(button, c);
		butPanel.add(button);
		thePanel.add(butPanel);
		
		thePanel.add(Box.createRigidArea(new Dimension(0, 5)));

		cp.add(thePanel);
		this.prompt = prompt;

		// Closing hides the dialog and answers with an empty password, so a caller polling
		// getPassword stops waiting.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				password = "";
				setVisible(false);
			}
		});
		
		pack();//must call this after all components have been added to the container
	}

	
	
	public void actionPerformed(ActionEvent e) {
		if ( e.getActionCommand().equals("OK") ) {
			char[] pwdArray = pwField.getPassword();
			this.password = new String(pwdArray);
			setVisible(false);
		}
	}

}
