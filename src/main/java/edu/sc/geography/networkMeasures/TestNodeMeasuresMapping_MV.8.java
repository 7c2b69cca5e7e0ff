package edu.sc.geography.networkMeasures;
import edu.sc.geography.data.ReadCSVFile;
import edu.sc.geography.util.MyFileFilter;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionListener;

@SuppressWarnings({ "serial"})
public class TestNodeMeasuresMapping_MV extends JFrame implements ListSelectionListener,Runnable{
	
    //variables for thread and progress dialog display	
	Thread t = new Thread(this);
	protected JDialog progressDlg;
    protected JProgressBar progressBar = new JProgressBar(0, 100);
    protected JLabel progressLabel = new JLabel();
	
	//file name component and buttons to support the dialog layout
	private JButton shapeButton=new JButton("Open");
	private JButton flowButton=new JButton("Open");
	private JButton regButton=new JButton("Open");
	private JButton addFileButton = new JButton("Add File");
	private JButton okButton=new JButton(loadAction);	 		
	private JButton cancelButton=new JButton(loadAction);
	private JButton exitButton=new JButton(loadAction);	 		
	private JButton projectButton=new JButton("Open");;

	private String shapefilename=null;
	private String flowfilename=null;
	private String regfilename=null;
	private String flowMultiVfilepath=null;
	
	private String shapefilepath=null;
	private String flowfilepath=null;
	private String regfilepath=null;
	
	private File fileFlow=null;  //OD Flow with Attribute data
	private File fileReg=null;   //Region file
	private File fileShp=null;
	private File fileProject=null;
	private File fileShpCSV=null;
	private File fileShpDbf=null;
	
	//multivariate file list
	private DefaultListModel listModel = new DefaultListModel();
    private JList multiFNamesList = new JList(listModel);	
    private JScrollPane listScrollPane = new JScrollPane(multiFNamesList);
    private JButton removeFileButton = new JButton("Remove File");

    //variable for comparing project file with already loaded files
    private String shapeFileNameInPRJ=null;
    private String flowFileNameInPRJ=null;
    private String regFileNameInPRJ=null;
    private String [] multiFnamesInPRJ=null;
    private boolean projectFileHasChanged=false;
    private boolean reconfigure=false;

	private JFileChooser fileChooser=new JFileChooser();	
	private JDialog fileDialog=new JDialog(this, "Launch Flow Map with Regionalization and Clustering", true);
	private JPanel filePanel=new JPanel();    //file panel with labels and text bars on top
	private JPanel fileControlPanel=new JPanel(); //control panel with load/exit/cancel buttons on bottom
	private JLabel shapeLabel=new JLabel("Shape file:");
	private JLabel flowLabel=new JLabel("Flows file:");
	private JLabel regLabel=new JLabel("Region file:");
	private JLabel multiLabel=new JLabel("Multivariate files (Optional):");
	private JLabel projectLabel=new JLabel("Project file (Optional):");
	private JTextField shapeText=new JTextField();
	private JTextField flowText=new JTextField();
	private JTextField regText=new JTextField();
	private JTextField projectText=new JTextField();

	String folderName=cvsdatafolder+"migrationdata/TransformedToList/";
	private String [] multiFNames=null;
		
	//default region and project files
	String regName=folderName+"alk_3pnt5M_Modularity_FT_Rook_popex1995.rgn";
	private String projectfilename=folderName+"test.pro";
	private String projectfilepath=folderName;
	
	private String loadedProject="";

	//project loading state
	private boolean processOriginalMV=true;
	private boolean projectLoaded=false;
	
	//variable for weight parameters
	int idxPOP = -1;
	int idxArea = -1;
    public boolean noFlwMVdata=false;
    
    String selectedAreaStr;
    String selectedPopStr;
    String fileShpCSVName;
	
	// Builds and shows the modal file dialog. setVisible(true) blocks until the dialog is hidden.
	private void loadDataDialog(){
		
		filePanel.setLayout(new GridBagLayout());
		// One constraints object is reused for every cell, so insets, weights and ipadx carry over
		// to later cells unless reset. weighty=0.5 from row 6 also applies to the control panel.
		GridBagConstraints c=new GridBagConstraints();
		//project file name
		c.weightx=0.1;
		c.gridx=0;
		c.gridy=0;
		c.insets=new Insets(10,0,0,0);
		c.fill=GridBagConstraints.NONE;
		filePanel.add(projectLabel,c);
			String defaultpro=folderName+"test.pro";
			// The default project path is never shown, so the field stays empty until a project is
			// chosen.
			if(projectfilename.compareTo(defaultpro)!=0){
				projectText.setText(projectfilename);
			}
		c.gridx=1;
		c.gridy=0;
		c.weightx=0.8;
		c.fill=GridBagConstraints.HORIZONTAL;
		filePanel.add(projectText,c);
		c.gridx=2;
		c.gridy=0;
		c.weightx=0.1;
		c.fill=GridBagConstraints.NONE;
		projectButton.addActionListener( 
				new ActionListener(){
					public void actionPerformed(ActionEvent e){
						loadProjectFile();
						
					}
				}
		);
		filePanel.add(projectButton,c);
		
		//shapefile name
		c.weightx=0.1;
		c.gridx=0;
		c.gridy=1;
		c.insets=new Insets(10,0,0,0);
		c.fill=GridBagConstraints.NONE;
		filePanel.add(shapeLabel,c);
		c.gridx=1;
		c.gridy=1;
		c.weightx=0.8;
		c.fill=GridBagConstraints.HORIZONTAL;
		filePanel.add(shapeText,c);
		shapeButton.addActionListener( 
				new ActionListener(){
					public void actionPerformed(ActionEvent e){
						loadShapefile();
						
					}
				}
		);
		c.gridx=2;
		c.gridy=1;
		c.weightx=0.1;
		c.fill=GridBagConstraints.NONE;
		filePanel.add(shapeButton,c);
		
		
		//flowfile name
		c.gridx=0;
		c.gridy=2;
		c.fill=GridBagConstraints.NONE;
		filePanel.add(flowLabel,c);
		c.gridx=1;
		c.gridy=2;
		c.fill=GridBagConstraints.HORIZONTAL;
		filePanel.add(flowText,c);
		flowButton.addActionListener( 
				new ActionListener(){
					public void actionPerformed(ActionEvent e){
						loadFlowfile();
						
					}
				}
		);
		c.gridx=2;
		c.gridy=2;
		c.fill=GridBagConstraints.NONE;
		filePanel.add(flowButton,c);
		
		//regionfile name
		c.gridx=0;
		// GridBagLayout ignores empty rows, so the gaps in gridy values leave no space.
		c.gridy=4;
		c.insets=new Insets(10,0,0,0);
		c.fill=GridBagConstraints.NONE;
		filePanel.add(regLabel,c);
		c.gridx=1;
		c.gridy=4;
		c.fill=GridBagConstraints.HORIZONTAL;
		filePanel.add(regText,c);
		regButton.addActionListener( 
				new ActionListener(){
					public void actionPerformed(ActionEvent e){
						loadRegfile();
					}
				}
		);
		c.gridx=2;
		c.gridy=4;
		c.fill=GridBagConstraints.NONE;
		filePanel.add(regButton,c);
		
		//Multivariate file name
		c.gridx=0;
		c.gridy=6;
		c.insets=new Insets(10,0,0,0);
		c.fill=GridBagConstraints.NONE;
		filePanel.add(multiLabel,c);
		  
        //Create the list of flow names with MV files.
        multiFNamesList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        multiFNamesList.setSelectedIndex(0);
        multiFNamesList.addListSelectionListener(this);
        multiFNamesList.setVisibleRowCount(5);
        c.gridx=1;
        c.gridy=6;
        c.weighty=0.5;
        c.fill=GridBagConstraints.BOTH;
		filePanel.add(listScrollPane,c);
        //Create the flow file add button
		addFileButton.addActionListener( 
			new ActionListener(){
				public void actionPerformed(ActionEvent e){	
					loadMultivariateFlowFiles();
				}
			}
		);
		c.gridx=2;
		c.gridy=6;
		c.fill=GridBagConstraints.NONE;
		filePanel.add(addFileButton,c);
		//Create the remove file button
		removeFileButton.setActionCommand("Remove");
		//Disable the remove button before files are selected.
		removeFileButton.setEnabled(false);
		//Add listener to the remove button.
		removeFileButton.addActionListener(new RemoveListener());
		c.gridx=3;
		c.gridy=6;
		c.fill=GridBagConstraints.NONE;
		filePanel.add(removeFileButton,c);
		
		
		fileControlPanel.setLayout(new GridBagLayout());
		
		//Create the OK button
		c.gridx = 0;
		c.gridy = 0;
		c.ipadx=55;
		c.weightx = 0.8;
		c.anchor=GridBagConstraints.LINE_END;
		c.insets=new Insets(10,0,10,0);
		c.fill=GridBagConstraints.NONE;
		okButton.setText("Load Selected Files");
		fileControlPanel.add(okButton,c);
		
		//Create the Exit button
		c.gridx = 1;
		c.gridy = 0;
		c.ipadx=40;
		c.weightx = 0.1;
		c.anchor=GridBagConstraints.CENTER;
		c.fill=GridBagConstraints.NONE;
		c.insets=new Insets(10,30,10,0);
		exitButton.setText("Exit");
		fileControlPanel.add(exitButton,c);
		
		//Create the Cancel button
		c.gridx = 2;
		c.gridy = 0;
		c.ipadx=15;
		c.weightx = 0.1;
		c.anchor=GridBagConstraints.CENTER;
		c.fill=GridBagConstraints.NONE;
		c.insets=new Insets(10,0,10,0);
		cancelButton.setText("Cancel");
		cancelButton.setEnabled(false);
		fileControlPanel.add(cancelButton,c);
		//Add the panels to the dialog
		fileDialog.setLayout(new BorderLayout());
		fileDialog.add(filePanel,BorderLayout.CENTER);
		fileDialog.add(fileControlPanel,BorderLayout.SOUTH);
		fileDialog.setBounds(300,300,800,300);
		fileDialog.setVisible(true);
  }
		
  // Shows the current files by bare name for editing and enables Cancel, which is disabled on the
  // first showing. It needs the three names from an earlier load; a name without a separator is
  // shown whole.
  protected void reloadDataDialog(){
	  fileDialog.setTitle("Reconfigure Files");
	  cancelButton.setEnabled(true);
	  shapeText.setText(shapefilename.substring(shapefilename.lastIndexOf(File.separator)+1,shapefilename.length()));
	  flowText.setText(flowfilename.substring(flowfilename.lastIndexOf(File.separator)+1,flowfilename.length()));
	  regText.setText(regfilename.substring(regfilename.lastIndexOf(File.separator)+1,regfilename.length()));	
	  // Marks the next load as a reconfiguration, so an unchanged project can be skipped.
	  reconfigure=true;
	  fileDialog.setVisible(true);  
  }
	
  //Load file data
  private void loadFile() {
	  // With a project loaded, the names in the text fields are first resolved against the
	  // project's folder.
	  if(projectLoaded==true){
		  shapefilename=projectfilepath+File.separator+shapeText.getText().toString();
		  flowfilename=projectfilepath+File.separator+flowText.getText().toString();
		  regfilename=projectfilepath+File.separator+regText.getText().toString();
	  }
	  // Each name falls back to the folder last used in its file chooser when no project is
	  // loaded, or when the file is not in the project's folder.
	  if(projectLoaded==false||(projectLoaded==true&&new File(shapefilename).isFile()==false))
	      shapefilename=shapefilepath+File.separator+shapeText.getText().toString();
	  if(projectLoaded==false||(projectLoaded==true&&new File(flowfilename).isFile()==false))  
	      flowfilename=flowfilepath+File.separator+flowText.getText().toString();
	  if(projectLoaded==false||(projectLoaded==true&&new File(regfilename).isFile()==false)) 
	      regfilename=regfilepath+File.separator+regText.getText().toString();
	  
      fileShp=new File(shapefilename);
      if (fileShp.isFile()==false){
    	  JOptionPane.showMessageDialog(null, "Please choose a shape file!");
    	  return;
      }
	  // Strips the last three characters so the dot stays, e.g. "c:\d\map.shp" becomes "c:\d\map."
	  // and then "c:\d\map.csv". This assumes a three-letter extension on the shape file name.
	  fileShpCSVName = shapefilename.substring(0,shapefilename.length()-3);
	  fileShpCSVName=fileShpCSVName+"csv";
	  fileShpCSV = new File(fileShpCSVName);
	  // A CSV beside the shape file is preferred. Only when it is absent is the DBF looked for,
	  // and fileShpCSV is set to null so later code can tell which one was found.
	  if (fileShpCSV.isFile()==false){
		  fileShpCSV=null;
		  String fileShpDbfName= shapefilename.substring(0,shapefilename.length()-3);
		  fileShpDbfName=fileShpDbfName+"dbf";		  
		  fileShpDbf = new File(fileShpDbfName);
		  if (fileShpDbf.isFile()==false){
			  JOptionPane.showMessageDialog(null, "Shape file does not have a csv or dbf file! ");
	    	  return;	  
		  }
	  }      
      fileFlow=new File(flowfilename);
      if (fileFlow.isFile()==false){
    	  JOptionPane.showMessageDialog(null, "Please choose a flows file! ");
    	  return;
      }
      
      //region file is optional
      fileReg=new File(regfilename);
      if (fileReg.isFile()==false){
    	  fileReg=null;
      }

	  // The array has one slot per listed name, so it has zero length when the list is empty.
	  multiFNames = new String[listModel.size()];
      if(listModel.size()!=0){
    	  noFlwMVdata=false;
	      for(int i=0;i<listModel.size();i++){
	    	  // A multivariate file is looked up in the project folder first, then in
	    	  // flowMultiVfilepath. All such files share that one fallback folder.
	    	  if(projectLoaded==true)
	    		  multiFNames[i]=projectfilepath+File.separator+(String)listModel.elementAt(i);
	    	  if(projectLoaded==false||(projectLoaded==true&&new File(multiFNames[i]).isFile()==false)) 
	    		  multiFNames[i]=flowMultiVfilepath+File.separator+(String)listModel.elementAt(i);  
	          File fileMV=new File(multiFNames[i]);
	          if (fileMV.isFile()==false){
	        	  JOptionPane.showMessageDialog(null, "Please choose a multivariate file! ");
	        	  return;
	          }
	      }
      }else
    	  noFlwMVdata=true;   	      
      // This comparison runs only after a project file has been read, which is what fills the
      // *InPRJ names it compares against. Any difference in a path, in the number of multivariate
      // files or in their order marks the project as changed.
      if(processOriginalMV==false){
          projectFileHasChanged=false;
          if(shapefilename.compareTo(shapeFileNameInPRJ)==0&&flowfilename.compareTo(flowFileNameInPRJ)==0&&regfilename.compareTo(regFileNameInPRJ)==0){
        	  if(multiFNames.length==multiFnamesInPRJ.length){
  	  	  	      for(int i=0;i<multiFNames.length;i++){
  	  	            if(multiFNames[i].compareTo(multiFnamesInPRJ[i])!=0){
  	  	         	   projectFileHasChanged=true;
  	  	         	   break;
  	  	            }
  	  	          }    	  
        	  }else{
        		  projectFileHasChanged=true;
        	  }
       	    }else{
       	       projectFileHasChanged=true;
       	    }
      }
      // A reload is refused only when reconfiguring the same project file that was last loaded
      // with identical files. A first load always proceeds.
      if(projectFileHasChanged==false&&processOriginalMV==false&&reconfigure==true&&loadedProject.compareTo(projectfilename)==0){
          JOptionPane.showMessageDialog(null, "Nothing has changed in the configuration!");
          return;
      }
      boolean success = false;
      System.out.println("loading data ....");
      success = loadData(fileFlow,fileReg,fileShp);
      // A failed data load stops here, before the weight dialog and before any loading thread
      // starts.
      if (!success) return;
        
	  loadWtSetDialog(idxArea,idxPOP);
      
      boolean projectSaved=false;
      // projectSaved is false at this point, so loadedProject is recorded only when a project file
      // has been loaded.
      if(projectSaved==true||(projectSaved==false&&processOriginalMV==false)) 
    	  loadedProject=projectfilename;
	  
	  // Only one loading thread may run at a time; a second request is rejected rather than
	  // queued.
	  if(t.isAlive()){
  		  JOptionPane.showMessageDialog(null, "One thread is running. Please wait.");
  		  return;
  	  }
	  progressDlg = new JDialog(this,"Loading data...");
      progressBar.setIndeterminate(true);
 	  progressDlg.setLayout(new FlowLayout());
      progressDlg.add(progressLabel);
      progressDlg.add(progressBar);
      progressDlg.setBounds(300,300,400,60);
      progressDlg.setAlwaysOnTop(true);
      progressDlg.setVisible(true);
      //a thread can only be started once, so use a fresh one for each load
      t = new Thread(this);
 	  t.start();
      
  }

  // Removes the selected multivariate name. It then keeps a valid selection by moving to the
  // previous row when the last row was removed.
  class RemoveListener implements ActionListener {
      public void actionPerformed(ActionEvent e) {
      //Get the currently selected index. When multiple
      //selections are allowed, use getSelectedIndices().
      	int index = multiFNamesList.getSelectedIndex();
          listModel.remove(index);

          int size = listModel.getSize();

          if (size == 0) { //List is empty, disable the remove button.
              removeFileButton.setEnabled(false);
              // Add is turned back on once the list is empty.
              addFileButton.setEnabled(true);

          } else { 
        //Select an index.
          if (index == listModel.getSize()) //removed the item at the end of the list
              index--; //Adjust the index.
           multiFNamesList.setSelectedIndex(index);
           multiFNamesList.ensureIndexIsVisible(index);
       }
      }
  }

  protected void loadProjectFile() {
    MyFileFilter filter = new MyFileFilter(new String[]{"pro"});
    fileChooser.setFileFilter(filter);
	fileChooser.setDialogTitle("Open Project File (.pro)");
	int fopen = fileChooser.showOpenDialog(this);
    if(fopen==JFileChooser.APPROVE_OPTION){
        fileProject=fileChooser.getSelectedFile();
        projectfilename=fileChooser.getSelectedFile().getAbsolutePath();
        projectfilepath=fileChooser.getSelectedFile().getParent();
        String separator=File.separator;
    	  projectText.setText(projectfilename);
    	  
    	  // The project file is read as CSV. Rows 0 to 4 of column 1 hold the shape, flow and
    	  // region file names, then the area and population field names. Column 2 of every row
    	  // holds a multivariate file name, or the text "null" when the row has none.
    	  ReadCSVFile projectCSV=new ReadCSVFile(fileProject, true);
    	  int rCnt=projectCSV.rowCount;
    	  shapeText.setText(String.valueOf(projectCSV.values[0][1]));
    	  shapeFileNameInPRJ=projectfilepath+separator+String.valueOf(projectCSV.values[0][1]);
    	  flowText.setText(String.valueOf(projectCSV.values[1][1]));
    	  flowFileNameInPRJ=projectfilepath+separator+String.valueOf(projectCSV.values[1][1]);
    	  regText.setText(String.valueOf(projectCSV.values[2][1]));
    	  regFileNameInPRJ=projectfilepath+separator+String.valueOf(projectCSV.values[2][1]);
    	  selectedAreaStr=projectCSV.values[3][1];
    	  selectedPopStr=projectCSV.values[4][1];
          // regName takes the bare region file name from the project, not a full path.
          regName=String.valueOf(projectCSV.values[2][1]);
          
          // The list is rebuilt from the project, so names added by hand before are dropped.
          listModel.removeAllElements();
          for(int i=0;i<rCnt;i++){
        	 if(projectCSV.values[i][2].compareTo("null")!=0)
                 listModel.addElement(projectCSV.values[i][2]); 	  
          }

	      // These full paths are what loadFile later compares against to decide whether the
	      // configuration changed.
	      multiFnamesInPRJ = new String [listModel.getSize()];
	      if(listModel.getSize()!=0){
			  for(int i=0;i<listModel.getSize();i++){
				  multiFnamesInPRJ[i]=projectfilepath+separator+(String)listModel.elementAt(i);   
			  }
	      }

	      // The flow file may be appended to the multivariate list, so the list can hold one more
	      // entry than the project names.
	      addFlowFileIntoMVList(flowFileNameInPRJ);
	      // Switching off processOriginalMV makes loadFile resolve names against the project
	      // folder and check for changes.
	      processOriginalMV=false;
	      projectLoaded=true;
    }
  }
  
  //Add flow file into multivariate file list when it has at least three columns
  protected void addFlowFileIntoMVList(String fName){
	  ReadCSVFile flowCSV=new ReadCSVFile(fName, true,false);
      int cCnt=flowCSV.colCount;
      if(cCnt<3)
    	  return;
	  String flowName_s=fName.substring(fName.lastIndexOf(File.separator)+1,fName.length());
	  boolean b=false;
	  for(int i=0;i<listModel.getSize();i++){
  	     if((((String) listModel.getElementAt(i))).equalsIgnoreCase(flowName_s)){
  	    	b=true;
  	    	break;
  	     }
	  }						
      if(b==false){
          listModel.add(listModel.getSize(), flowName_s);
          // The folder keeps its trailing separator. It is updated only when the name is newly
          // added.
          flowMultiVfilepath=fName.substring(0,fName.lastIndexOf(File.separator) + 1);
      }

  }  
}
