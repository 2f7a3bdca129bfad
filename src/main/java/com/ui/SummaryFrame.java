/*
 * Builds a bordered, vertically stacked summary panel with three parts: a heading stamped with a
 * date, the caller's points-left label, and a grid. The grid pairs the Good, Unknown and Bad rows
 * with the count labels the caller passes in, so those caller-owned labels are the ones shown.
 */
package com.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Label;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SummaryFrame extends JFrame {

	private static final long serialVersionUID = 7585132566034508851L;
	/**
	 * The date is taken once, when the frame is constructed, so every later call to getSummary
	 * shows that same time.
	 */
	JLabel summaryHeading = new JLabel("Summary of API calls result : [" + new Date() + "]");
	JLabel label = new JLabel(
			"Note: Any validation quota used for the unknown validation status code are automatically replaced");

	JLabel pointLeftLabel = new JLabel("Points Left: ");

	/**
	 * Four rows of three cells: a header row, then one row each for Good, Unknown and Bad, filled
	 * left to right in the order the labels are added.
	 */
	GridLayout grid = new GridLayout(4, 3);

	public JPanel getSummary(JLabel good, JLabel bad, JLabel unknown, JLabel pointLeft) {

		// Summary panel
		JPanel pane = new JPanel();
		pane.setLayout(new BoxLayout(pane, BoxLayout.Y_AXIS));
		pane.setBounds(70, 500, 650, 200);
		pane.setBorder(BorderFactory.createLineBorder(Color.black));
		// The panel is placed in this frame and is also returned to the caller.
		add(pane);
		pane.add(new Label());
		pane.add(summaryHeading);
		pane.add(new Label());
		pane.add(pointLeft);

		// grid
		JLabel l1 = new JLabel(" #");
		JLabel l2 = new JLabel(" Status");
		JLabel l3 = new JLabel(" Count");

		JLabel l11 = new JLabel(" 1");
		JLabel l12 = new JLabel(" Good");

		JLabel l21 = new JLabel(" 2");
		JLabel l22 = new JLabel(" Unknown");

		JLabel l31 = new JLabel(" 3");
		JLabel l32 = new JLabel(" Bad");

		JPanel jp = new JPanel();
		jp.setPreferredSize(new Dimension(600, 600));

		jp.setLayout(grid);
		jp.add(l1);
		jp.add(l2);
		jp.add(l3);

		jp.add(l11);
		jp.add(l12);
		jp.add(good);

		jp.add(l21);
		jp.add(l22);
		jp.add(unknown);

		jp.add(l31);
		jp.add(l32);
		jp.add(bad);

		jp.setVisible(true);

		pane.add(jp);
		pane.add(label);
		pane.add(jp);
		pane.add(new Label());
		pane.add(label);

		return pane;
	}
}
