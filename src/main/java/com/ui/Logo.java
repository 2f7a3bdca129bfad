package com.ui;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * The vendor's logo. The art is not part of this source: logo.png is a blank placeholder.
 */
public class Logo extends JLabel {

	private static final long serialVersionUID = 1L;

	public Logo() {
		super(new ImageIcon(Logo.class.getResource("/logo.png")));
	}
}
