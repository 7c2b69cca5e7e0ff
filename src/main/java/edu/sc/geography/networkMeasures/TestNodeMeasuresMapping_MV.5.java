package edu.sc.geography.networkMeasures;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionListener;

/**
 * Frame for the univariate class-break settings. FLOWLAYER, UNITLAYER and REGLAYER index every
 * per-layer array below.
 */
public class TestNodeMeasuresMapping_MV extends JFrame implements ListSelectionListener, Runnable{
	public static int FLOWLAYER = 0;
	public static int UNITLAYER = 1;
	public static int REGLAYER = 2;
	/**
	 * The constants are 0, 1 and 2 in this order, so fTypes[i] == i and each layer's tab index
	 * equals its constant.
	 */
	static int[]fTypes ={FLOWLAYER, UNITLAYER, REGLAYER};
	public JInternalFrame uvBrksFrame=new JInternalFrame();
	private JPanel[] brksOfClassesPanels ={new JPanel(new FlowLayout()),
			new JPanel(new FlowLayout()),
			new JPanel(new FlowLayout())};
	private JTabbedPane brksOfClassesTabbedPane;
	private JDesktopPane desktop;	
	/**
	 * Order must follow the layer constants, because the tab listener indexes this array with the
	 * selected tab index.
	 */
	private boolean[] univariates={univariateFlw,univariateUnit,univariateReg};
	JComboBox [] clrsUV ={new JComboBox(tunesUV),new JComboBox(tunesUV), new JComboBox(tunesUV)};
	private int[] uvClorsIndx ;
	double [][] breaksO; 
	JTextField [][] breaksTextField;
	JTextField [] nOfClassesTextField;
	JLabel [][]breaksJLabel;
	JComboBox[]methodSelection;
	JButton[] submitButton;
	JButton[] resetButton;
	/**
	 * Caps how many break fields a manual submit reads.
	 */
	static int DEFAULTCLASSES=9;
	/**
	 * Builds one tab per layer with colour, method, class count, break fields and submit/reset
	 * buttons, then adds the internal frame, hidden, to desktop. Every per-layer array,
	 * uvClorsIndx and desktop must already exist. breaksO may be null.
	 */
	private void prepareGuiUV() {
		for(int i=0; i<fTypes.length;i++){
			// 13 rows by 2 columns holds three setting rows, up to nine break rows and the button
			// row.
			brksOfClassesPanels[fTypes[i]] = new JPanel(new GridLayout(13, 2));
			brksOfClassesPanels[fTypes[i]].add(new JLabel("Colors: "));
			brksOfClassesPanels[fTypes[i]].add(clrsUV[fTypes[i]]);
			clrsUV[fTypes[i]].setSelectedIndex(uvClorsIndx[fTypes[i]]);
			brksOfClassesPanels[fTypes[i]].add(new JLabel("Method: "));
			
			brksOfClassesPanels[fTypes[i]].add(methodSelection[fTypes[i]]);
			// Index 0 is manual entry, and the listeners below treat every other index as
			// automatic.
			methodSelection[fTypes[i]].setSelectedIndex(2);
			brksOfClassesPanels[fTypes[i]].add(new JLabel("Classes#(<=9): "));
			
			nOfClassesTextField[fTypes[i]] = 
					new JTextField();
			// A null breaksO leaves the class count and break fields blank.
			if(breaksO!=null){
				nOfClassesTextField[fTypes[i]].setText(Integer.toString(breaksO[fTypes[i]].length));
			}		
			brksOfClassesPanels[fTypes[i]].add(nOfClassesTextField[fTypes[i]]);
			// Every layer gets as many break rows as layer 0 has labels.
			for(int j=0; j<breaksJLabel[0].length; j++){
				
				breaksJLabel [fTypes[i]][j] = new JLabel(" Break "+(j+1)+":");
				
				brksOfClassesPanels[fTypes[i]].add(breaksJLabel[fTypes[i]][j]);
				breaksTextField [fTypes[i]][j] = new JTextField();
				breaksTextField [fTypes[i]][j].setForeground(new Color(129, 15, 124));
				breaksTextField [fTypes[i]][j].setFont(new Font("Dialog", Font.PLAIN, 12));
				// Break fields stay locked until manual entry (method 0) is selected.
				breaksTextField [fTypes[i]][j].setEditable(false);	
				if(breaksO!=null && j<breaksO[fTypes[i]].length){
					
					breaksTextField [fTypes[i]][j].setText(Double.toString(breaksO[fTypes[i]][j]));
				}
				// i equals fTypes[i] here, so this is the field just built.
				brksOfClassesPanels[fTypes[i]].add(breaksTextField[i][j]);
			}
			brksOfClassesPanels[fTypes[i]].add(submitButton[fTypes[i]]);
			brksOfClassesPanels[fTypes[i]].add(resetButton[fTypes[i]]);

			}
		// Method 0 unlocks the break fields for typing, and any other method locks them.
		methodSelection[FLOWLAYER].addActionListener(new java.awt.event.ActionListener(){
			public void actionPerformed(ActionEvent e) {
				int regIdx=methodSelection[FLOWLAYER].getSelectedIndex();
				if(regIdx==0){
					for(int j=0; j<breaksTextField[FLOWLAYER].length; j++){
						breaksTextField [FLOWLAYER][j].setEditable(true);
					}
				}else{
					for(int j=0; j<breaksTextField[FLOWLAYER].length; j++){
						breaksTextField [FLOWLAYER][j].setEditable(false);
					}
				}	
			}
		});
		methodSelection[UNITLAYER].addActionListener(new java.awt.event.ActionListener(){
			public void actionPerformed(ActionEvent e) {
				int regIdx=methodSelection[UNITLAYER].getSelectedIndex();
				if(regIdx==0){
					for(int j=0; j<breaksTextField[UNITLAYER].length; j++){
						breaksTextField [UNITLAYER][j].setEditable(true);
					}
				}else{
					for(int j=0; j<breaksTextField[UNITLAYER].length; j++){
						breaksTextField [UNITLAYER][j].setEditable(false);
					}
				}	
			}
		});
		methodSelection[REGLAYER].addActionListener(new java.awt.event.ActionListener(){
			public void actionPerformed(ActionEvent e) {
				int regIdx=methodSelection[REGLAYER].getSelectedIndex();
				if(regIdx==0){
					for(int j=0; j<breaksTextField[REGLAYER].length; j++){
						breaksTextField [REGLAYER][j].setEditable(true);
					}
				}else{
					for(int j=0; j<breaksTextField[REGLAYER].length; j++){
						breaksTextField [REGLAYER][j].setEditable(false);
					}
				}	
			}
		});
		
		//===FLOWlAYER
		submitButton[FLOWLAYER].addActionListener(new java.awt.event.ActionListener(){
			public void actionPerformed(ActionEvent e) {
				int m=methodSelection[FLOWLAYER].getSelectedIndex();
				int c=clrsUV[FLOWLAYER].getSelectedIndex();
				// Empty or non-numeric text throws NumberFormatException out of the handler.
				int n= Integer.valueOf(nOfClassesTextField 
						[FLOWLAYER].getText());
				if (m==0){ // manual input
					// The array keeps the typed length, but at most DEFAULTCLASSES fields are
					// read. Typing 12 reads 9 fields, and entries 9 to 11 stay 0.0.
					breaksO[FLOWLAYER]=new double[n];
					n=breaksO[FLOWLAYER].length<DEFAULTCLASSES? breaksO[FLOWLAYER].length:DEFAULTCLASSES;	
					for(int j=0; j<n; j++){
						// One empty field throws away the whole array, including the layer's
						// earlier breaks, and the warning is shown instead.
						if(breaksTextField[FLOWLAYER] [j].getText().isEmpty()){
							
							breaksO[FLOWLAYER]=null;
							break;
						}
						breaksO[FLOWLAYER][j]=Double.valueOf(breaksTextField
							[FLOWLAYER] [j].getText());		 
					}
					if(breaksO[FLOWLAYER]!=null){
						// The count passed is the typed class count, not the capped one.
						reclassifyUV(FLOWLAYER, c, m,breaksO[FLOWLAYER].length,breaksO[FLOWLAYER]);
					}else{
						JOptionPane.showMessageDialog(null, "Warning: NO manual breaks or "+
								"automatic classfication is specified.");
					}
				}else{
				
					// Automatic methods get only the class count, with null breaks.
					reclassifyUV(FLOWLAYER, c, m,n,null);}
			}
		});
		// Reset writes "0" rather than clearing, so a later manual submit reads zeros instead of
		// raising the empty-field warning.
		resetButton[FLOWLAYER].addActionListener(new java.awt.event.ActionListener(){
			public void actionPerformed(ActionEvent e) {
				for(int j=0; j<breaksTextField[FLOWLAYER].length; j++){
					breaksTextField[FLOWLAYER][j].setText("0");
				}
			}
		});
		//===UNITlAYER
		submitButton[UNITLAYER].addActionListener(new java.awt.event.ActionListener(){
			public void actionPerformed(ActionEvent e) {
				int m=methodSelection[UNITLAYER].getSelectedIndex();
				int c=clrsUV[UNITLAYER].getSelectedIndex();
				int n= Integer.valueOf(nOfClassesTextField 
						[UNITLAYER].getText());
				if (m==0){ // manual input
					breaksO[UNITLAYER]=new double[n];
					n=breaksO[UNITLAYER].length<DEFAULTCLASSES? breaksO[UNITLAYER].length:DEFAULTCLASSES;	
					for(int j=0; j<n; j++){
						if(breaksTextField[UNITLAYER] [j].getText().isEmpty()){
							
							breaksO[UNITLAYER]=null;
							break;
						}
						breaksO[UNITLAYER][j]=Double.valueOf(breaksTextField
							[UNITLAYER] [j].getText());		 
					}
					if(breaksO[UNITLAYER]!=null){
						reclassifyUV(UNITLAYER, c, m,breaksO[UNITLAYER].length,breaksO[UNITLAYER]);
					}else{
						JOptionPane.showMessageDialog(null, "Warning: NO manual breaks or "+
								"automatic classfication is specified.");
					}
				}else{
				
					reclassifyUV(UNITLAYER, c, m,n,null);}
			}
		});
		resetButton[UNITLAYER].addActionListener(new java.awt.event.ActionListener(){
			public void actionPerformed(ActionEvent e) {
				for(int j=0; j<breaksTextField[UNITLAYER].length; j++){
					breaksTextField[UNITLAYER][j].setText("0");
				}
			}
		});
		//===REGIONLAYER
		submitButton[REGLAYER].addActionListener(new java.awt.event.ActionListener(){
			public void actionPerformed(ActionEvent e) {
				int m=methodSelection[REGLAYER].getSelectedIndex();
				int c=clrsUV[REGLAYER].getSelectedIndex();
				int n= Integer.valueOf(nOfClassesTextField 
						[REGLAYER].getText());
				if (m==0){ // manual input
					breaksO[REGLAYER]=new double[n];
					n=breaksO[REGLAYER].length<DEFAULTCLASSES? breaksO[REGLAYER].length:DEFAULTCLASSES;	
					for(int j=0; j<n; j++){
						if(breaksTextField[REGLAYER] [j].getText().isEmpty()){
							
							breaksO[REGLAYER]=null;
							break;
						}
						breaksO[REGLAYER][j]=Double.valueOf(breaksTextField
							[REGLAYER] [j].getText());		 
					}
					if(breaksO[REGLAYER]!=null){
						reclassifyUV(REGLAYER, c, m,breaksO[REGLAYER].length,breaksO[REGLAYER]);
					}else{
						JOptionPane.showMessageDialog(null, "Warning: NO manual breaks or "+
								"automatic classfication is specified.");
					}
				}else{
				
					reclassifyUV(REGLAYER, c, m,n,null);}
			}
		});
		resetButton[REGLAYER].addActionListener(new java.awt.event.ActionListener(){
			public void actionPerformed(ActionEvent e) {
				for(int j=0; j<breaksTextField[REGLAYER].length; j++){
					breaksTextField[REGLAYER][j].setText("0");
				}
			}
		});
	
		brksOfClassesTabbedPane = new JTabbedPane();
		brksOfClassesTabbedPane.setFont(new Font("Dialog", Font.BOLD, 12));
		brksOfClassesTabbedPane.add("Flow", brksOfClassesPanels[FLOWLAYER]);
		brksOfClassesTabbedPane.add("Unit", brksOfClassesPanels[UNITLAYER]);
		brksOfClassesTabbedPane.add("Region", brksOfClassesPanels[REGLAYER]);
		// A tab whose layer has no univariate analysis triggers a warning and a jump to the first
		// enabled tab. The nested setSelectedIndex fires this listener again, but on an enabled
		// tab it does nothing. With no layer enabled, the disabled tab stays selected.
		brksOfClassesTabbedPane.addChangeListener(new ChangeListener() {
				  // This method is called whenever the selected tab changes
				  public void stateChanged(ChangeEvent evt) {
					JTabbedPane pane = (JTabbedPane)evt.getSource();
					  // Get current tab
					  int sel = pane.getSelectedIndex();
					  if(!univariates[sel]){
						  JOptionPane.showMessageDialog(null, "Warning: Univeraity analysis is not available for this feature. Try other layers");
						  for(int i=0; i<univariates.length; i++){
							  if(univariates[i]){
								  (  (JTabbedPane)evt.getSource()  ).setSelectedIndex(i);
								  return;
							  }
						  }
					  }
				  }
			  });
		
		
		// Panels of layers without univariate analysis are hidden.
		for(int i=0; i<fTypes.length;i++){
			if(univariates[fTypes[i]]){
				brksOfClassesPanels[fTypes[i]].setVisible(true);
			}else
				brksOfClassesPanels[fTypes[i]].setVisible(false);		
			
		}
		// Resizable, maximizable and iconifiable but not closable, so it can only be hidden with
		// setVisible.
		uvBrksFrame = new JInternalFrame( "UV breaks", true,  false, true,true);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setPreferredSize(new Dimension(190, 400));
		scrollPane.setViewportView(brksOfClassesTabbedPane);  		 
		this.getBreaksUVFrame().setContentPane(scrollPane) ;
		// Slightly larger than the scroll pane's 190x400 preferred size, leaving room for the
		// border.
		this.getBreaksUVFrame().setBounds(400,80,195,405);
		// The frame starts hidden and has to be made visible explicitly.
		this.getBreaksUVFrame().setVisible(false);
		desktop.add(this.getBreaksUVFrame());
	}
}
