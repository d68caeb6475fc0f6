package com.obmelor.swing;

import java.awt.GraphicsEnvironment;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * A frame that shows a message and the stack trace that goes with it. Where the JVM is headless
 * the same text goes to standard error instead.
 */
public class ExceptionDisplayFrame extends JFrame {
	private static final long serialVersionUID = 3487495895819393L;

	private ExceptionDisplayFrame(String text) {
		super("Exception");
		JTextArea area = new JTextArea(text, 20, 80);
		area.setEditable(false);
		add(new JScrollPane(area));
		pack();
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}

	public static void showMessageDialog(String message) {
		showMessageDialog(message, null);
	}

	public static void showMessageDialog(String message, Throwable t) {
		StringWriter text = new StringWriter();
		text.write(message);
		if(t != null) {
			text.write("\n");
			t.printStackTrace(new PrintWriter(text));
		}
		if(GraphicsEnvironment.isHeadless()) {
			System.err.println(text);
			return;
		}
		SwingUtilities.invokeLater(() -> new ExceptionDisplayFrame(text.toString()).setVisible(true));
	}
}
