package edu.sc.geography.networkMeasures;
import edu.sc.geography.SOM.DataInstancesToDataEntries;
import edu.sc.geography.SOM.SomUmat;
import edu.sc.geography.data.ReadCSVFile;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.geotools.data.shapefile.ShpFiles;
import org.geotools.data.shapefile.dbf.DbaseFileHeader;
import org.geotools.data.shapefile.dbf.DbaseFileReader;

public class TestNodeMeasuresMapping_MV extends JFrame implements ListSelectionListener, Runnable {

    /** The index of the flow map layer's DataInstancesToDataEntries object */
    public static int FLOWLAYER = 0;

    /** The DataInstancesToDataEntries Objects for each layers */
    private DataInstancesToDataEntries[] instancesToEntrieses = {
            new DataInstancesToDataEntries(), new DataInstancesToDataEntries(), new DataInstancesToDataEntries()};

    /** The SomUmat obects for each layer */
    private SomUmat[] somumats = {new SomUmat(), new SomUmat(), new SomUmat()};

    /** the multivariate configure panel for each layer */
    private JPanel[] mvConfigurePanels = {new JPanel(new GridLayout(1, 1)),
            new JPanel(new GridLayout(1, 1)), new JPanel(new GridLayout(1, 1))};

    /** the SOM congigure panel for each layer */
    private JPanel[] somConfigurePanels = {new JPanel(new GridLayout(1, 2)),
            new JPanel(new GridLayout(1, 2)), new JPanel(new GridLayout(1, 2))};

    private DbaseFileReader dBaseReader = null;
    private DbaseFileHeader dBaseHeader = null;
    private ShpFiles shpFiles = null;

    private JList multiFNamesList = new JList(listModel);
    private JButton removeFileButton = new JButton("Remove File");

    /**
     * The label of attributes for the aggregation units
     */
    public static int AREA = 0, POP = 1, WTCNT = 2;

    /**
     * The weights of the aggregation units
     */
    protected float[][] weights = null;
    /**
     * Modal, so showing it blocks the caller until it is hidden.
     */
    private JDialog fileDialog = new JDialog(this, "Launch Flow Map with Regionalization and Clustering", true);

    // for external csv
    private ReadCSVFile shpCSV;
    /**
     * Maps each unit ID to its position. The getter returns this same table, not a copy.
     */
    private Hashtable<String, Integer> unitShapeIDHash = new Hashtable<String, Integer>();

    /** The aggregation units names */
    public String[] shapeNames = null;

    /** the col of ID for the shapefiles' aggregation units in the dbase file */
    private int idCol = 0;
    JComboBox popComboBox, areaComboBox, idComboBox;

    JDialog attDialog = new JDialog(this, "Identify Fields for Your Spatial Objects (optional)", true);
    JDialog idDialog = new JDialog(this, "Identify IDs for Your Spatial Objects", true);
    String[] attNames = null;

    /**
     * Field indices for population and area. -1 means none was chosen.
     */
    int idxPOP = -1, idxArea = -1;
    /**
     * These stay true until setWeightsAndFocus finds that the field is unset or not numeric.
     */
    public boolean hasArea = true;
    public boolean hasPop = true;
    JButton setWtButton = new JButton(wtAction), setIDButton = new JButton();

    public Hashtable<String, Integer> getUnitShapeIDHash() {
        return unitShapeIDHash;
    }


    /**
     * Compares the IDs in the given columns of the first rCnt rows of s against the reference
     * table h. It returns {reference IDs never found in s, cells of s not present in h}. A
     * repeated ID in s is matched once and not counted again.
     */
    private int[] checkMatch(Hashtable<String, Integer> h, String[][] s, int rCnt, int[] cols, String refName,
                             String fName, boolean print) {

        int[] r = new int[2];
        // Works on a copy so the caller's table keeps all its keys. Each matched ID is removed
        // from the copy, so whatever remains was never referenced.
        Hashtable<String, Integer> h_c = (Hashtable<String, Integer>) h.clone();
        for (int i = 0; i < rCnt; i++)
            for (int j = 0; j < cols.length; j++) {
                String o_Id = s[i][cols[j]];
                Integer iId_o = h.get(o_Id);
                if (iId_o == null) {
                    System.out.println("Row (" + i + ")" + o_Id + " in " + fName + " does not exist in the " + refName);
                    r[1]++;
                } else h_c.remove(o_Id);
            }
        r[0] = h_c.size();
        if (r[0] > 0) {
            Set<String> v = h_c.keySet();
            Iterator<String> it = v.iterator();
            String ids = " ";
            String id;
            int cnt = 0;
            while (it.hasNext()) {
                id = it.next();
                // The pre-increment means only the first four leftover IDs go into the dialog
                // text. Every leftover ID is still printed to the console.
                if (++cnt < 5) ids += id + ",";
                System.out.println("ID: " + id + " in " + refName + " does not exist in " + fName);
            }
            if (print) {

                String w = "Warning:" + r[0] + " IDs in " + refName + " do(es) not exist in " + fName + " , including: " + ids;
                JOptionPane.showMessageDialog(this, w);
            }
        }
        // This warning is shown even when print is false. Only the first warning depends on print.
        if (r[1] > 0) {
            String w = "Warning: One or more IDs in " + fName + " do(es) not exist in " + refName + " .";
            JOptionPane.showMessageDialog(this, w);
        }
        return r;
    }

    /**
     * Maps each distinct ID found in the given columns to its first-seen position, counting from
     * 0. Example: cells A,B,A give duplicates=1 and shapeNames {A,B}, and the method returns null.
     * Hashtable rejects null keys, so a null cell throws NullPointerException.
     */
    private Hashtable<String, Integer> makeShpIdHash(String[][] v, int r, int[] cols, String name, boolean print) {
        //Store the V's IDs into an hashtable
        int cnt = 0;
        int duplicates = 0;
        // Sized for the worst case, where every cell holds a distinct ID.
        String[] tempS = new String[r * cols.length];
        Hashtable<String, Integer> h = new Hashtable<String, Integer>();
        for (int i = 0; i < r; i++) {
            for (int k = 0; k < cols.length; k++) {
                if (h.containsKey(v[i][cols[k]])) {
                    duplicates++;
                    if (print)
                        System.out.println("Duplicate IDs in: " + name + v[i][cols[k]]);
                } else {
                    h.put(v[i][cols[k]], cnt);
                    tempS[cnt] = v[i][cols[k]];
                    cnt++;
                }
            }
        }
        // shapeNames is replaced before the error checks, so it holds the distinct IDs even when
        // null is returned.
        shapeNames = new String[cnt];
        System.arraycopy(tempS, 0, shapeNames, 0, cnt);
        if (duplicates > 0) {
            if (print) {
                String m = " Error: " + name + " contains " + duplicates +
                        "duplicated IDs.";
                JOptionPane.showMessageDialog(this, m);
            }
            return null;
        }

        if (h.size() == 0) {
            if (print) {
                String m = " Error: " + name + " contains " +
                        "NO valid IDs.";
                JOptionPane.showMessageDialog(this, m);
            }
            return null;
        }
        return h;

    }

    /**
     * Single-column form of the method above, with the same numbering, the same shapeNames side
     * effect and the same null results for duplicates or no IDs.
     */
    private Hashtable<String, Integer> makeShpIdHash(String[] v, String name, boolean print) {
        //Store the V's IDs into an hashtable
        int cnt = 0;
        int duplicates = 0;
        String[] tempS = new String[v.length];
        Hashtable<String, Integer> h = new Hashtable<String, Integer>();
        for (int i = 0; i < v.length; i++) {
            if (h.containsKey(v[i])) {
                duplicates++;
                if (print)
                    System.out.println("Duplicate IDs in: " + name + v[i]);
            } else {
                h.put(v[i], cnt);
                tempS[cnt] = v[i];
                cnt++;
            }
        }

        shapeNames = new String[cnt];
        System.arraycopy(tempS, 0, shapeNames, 0, cnt);
        if (duplicates > 0) {
            if (print) {
                String m = " Error: " + name + " contains " + duplicates +
                        "duplicated IDs.";
                JOptionPane.showMessageDialog(this, m);
            }
            return null;
        }

        if (h.size() == 0) {
            if (print) {
                String m = " Error: " + name + " contains " +
                        "NO valid IDs.";
                JOptionPane.showMessageDialog(this, m);
            }
            return null;
        }
        return h;

    }

    /**
     * Fills weights[AREA] and weights[POP] with one value per location. The CSV is used when one
     * is loaded, otherwise the shapefile's dbase table. An index of -1, or a dbase field that is
     * not Double, Integer or Long, gives 1.0 for every location and clears the matching has-flag.
     */
    private void setWeightsAndFocus() {
        if (shpCSV != null) {
            int locCnt = shpCSV.rowCount;

            weights = new float[WTCNT][locCnt];
            if (idxArea != -1) {
                for (int i = 0; i < locCnt; i++)
                    weights[AREA][i] = Float.parseFloat(shpCSV.values[i][idxArea]);
                hasArea = true;
            } else {
                for (int i = 0; i < locCnt; i++)
                    weights[AREA][i] = 1.0f;
                hasArea = false;
            }

            if (idxPOP != -1) {
                for (int i = 0; i < locCnt; i++)
                    weights[POP][i] = (int) Float.parseFloat(shpCSV.values[i][idxPOP]);
                hasPop = true;
            } else {
                for (int i = 0; i < locCnt; i++)
                    weights[POP][i] = 1.0f;
                hasPop = false;
            }

        } else {
            try {
                dBaseReader =
                        new DbaseFileReader(shpFiles, true, Charset.forName("ISO-8859-1"));
                dBaseHeader = dBaseReader.getHeader();
                // The array is sized from the header count, and the record loops index by read
                // order, so the two must agree.
                int locCnt = dBaseHeader.getNumRecords();
                weights = new float[WTCNT][locCnt];
                if (idxArea != -1) {
                    hasArea = true;
                    int recordNum = 0;
                    if (dBaseHeader.getFieldClass(idxArea).equals(Double.class)) {
                        while (dBaseReader.hasNext()) {
                            dBaseReader.read();
                            weights[AREA][recordNum] = ((Double) dBaseReader.readField(idxArea)).floatValue();
                            recordNum++;
                        }
                    } else if (dBaseHeader.getFieldClass(idxArea).equals(Integer.class)) {
                        while (dBaseReader.hasNext()) {
                            dBaseReader.read();
                            weights[AREA][recordNum] = ((Integer) dBaseReader.readField(idxArea)).floatValue();
                            recordNum++;
                        }

                    } else if (dBaseHeader.getFieldClass(idxArea).equals(Long.class)) {
                        while (dBaseReader.hasNext()) {
                            dBaseReader.read();
                            weights[AREA][recordNum] = ((Long) dBaseReader.readField(idxArea)).floatValue();
                            recordNum++;
                        }

                    } else {
                        for (int i = 0; i < locCnt; i++)
                            weights[AREA][i] = 1.0f;
                        hasArea = false;
                    }

                } else {
                    for (int i = 0; i < locCnt; i++)
                        weights[AREA][i] = 1.0f;
                    hasArea = false;
                }
                dBaseReader.close();

                // A second reader is opened because the first was read to the end. Population
                // needs a fresh pass from the first record.
                dBaseReader =
                        new DbaseFileReader(shpFiles, true, Charset.forName("ISO-8859-1"));
                dBaseHeader = dBaseReader.getHeader();
                if (idxPOP != -1) {
                    hasPop = true;
                    int recordNum = 0;
                    if (dBaseHeader.getFieldClass(idxPOP).equals(Double.class)) {
                        while (dBaseReader.hasNext()) {
                            dBaseReader.read();
                            weights[POP][recordNum] = ((Double) dBaseReader.readField(idxPOP)).floatValue();
                            recordNum++;
                        }
                    } else if (dBaseHeader.getFieldClass(idxPOP).equals(Integer.class)) {
                        while (dBaseReader.hasNext()) {
                            dBaseReader.read();
                            weights[POP][recordNum] = ((Integer) dBaseReader.readField(idxPOP)).floatValue();
                            recordNum++;
                        }

                    } else if (dBaseHeader.getFieldClass(idxPOP).equals(Long.class)) {
                        while (dBaseReader.hasNext()) {
                            dBaseReader.read();
                            weights[POP][recordNum] = ((Long) dBaseReader.readField(idxPOP)).floatValue();
                            recordNum++;
                        }

                    } else {
                        for (int i = 0; i < locCnt; i++)
                            weights[POP][i] = 1.0f;
                        hasPop = false;
                    }

                } else {
                    for (int i = 0; i < locCnt; i++)
                        weights[POP][i] = 1.0f;
                    hasPop = false;
                }
            } catch (IOException e) {
                // On an I/O failure the weights array can be left partly filled, and the has-flags
                // keep whatever was set before the failure.
                e.printStackTrace();
            }
        }

    }

    /**
     * Builds and shows the modal area/population picker. Entry 0 of each list means "none", so
     * field i appears at entry i+1, and an initial index of -1 selects the "none" entry.
     * setVisible blocks until the dialog is hidden.
     */
    private void loadWtSetDialog(final int initialAreaIdx, final int initialPopIdx) {
        String[] attListArea = new String[attNames.length + 1];
        attListArea[0] = "No Area";   // no area weight default
        System.arraycopy(attNames, 0, attListArea, 1, attNames.length);
        areaComboBox = new JComboBox(attListArea);
        areaComboBox.setSelectedIndex(initialAreaIdx + 1);
        areaComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (areaComboBox.getSelectedIndex() < 0) return;
                if (areaComboBox.getSelectedIndex() == 0) {
                    // -1 makes setWeightsAndFocus use a weight of 1.0 for every location.
                    idxArea = -1;
                } else idxArea = areaComboBox.getSelectedIndex() - 1;
            }
        });
        String[] attListPop = new String[attNames.length + 1];
        attListPop[0] = "No Population";     // no pop weight default which means pop = 1
        System.arraycopy(attNames, 0, attListPop, 1, attNames.length);
        popComboBox = new JComboBox(attListPop);
        popComboBox.setSelectedIndex(initialPopIdx + 1);
        popComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (popComboBox.getSelectedIndex() < 0) return;
                if (popComboBox.getSelectedIndex() == 0) {
                    idxPOP = -1;
                } else idxPOP = popComboBox.getSelectedIndex() - 1;
            }
        });
        // Shows at most five entries before the list scrolls.
        if (attListArea.length <= 5) {
            areaComboBox.setMaximumRowCount(attListArea.length);
            popComboBox.setMaximumRowCount(attListPop.length);
        } else {
            areaComboBox.setMaximumRowCount(5);
            popComboBox.setMaximumRowCount(5);
        }
        setWtButton.setText(" Done! ");

        JPanel attPanel = new JPanel();
        attPanel.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.insets = new Insets(10, 20, 5, 20);
        c.weightx = 0.25;
        c.weighty = 0.20;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.LINE_START;
        JLabel area = new JLabel("Select a Field as the AREA:     ");
        area.setFont(new java.awt.Font("Tahoma", Font.PLAIN, 11));
        attPanel.add(area, c);
        c.gridy = 1;
        c.gridheight = 5;
        c.weightx = 0.25;
        c.weighty = 0.20;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(0, 20, 0, 10);
        attPanel.add(areaComboBox, c);
        c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = 0;
        c.weightx = 0.25;
        c.weighty = 0.20;
        c.insets = new Insets(10, 10, 5, 10);
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.LINE_START;
        JLabel pop = new JLabel("Select a Field as the POPULATION: ");
        pop.setFont(new java.awt.Font("Tahoma", Font.PLAIN, 11));
        attPanel.add(pop, c);
        c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = 1;
        c.gridheight = 5;
        c.weightx = 0.25;
        c.weighty = 0.20;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(0, 10, 0, 20);
        attPanel.add(popComboBox, c);
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 10;
        c.ipadx = 100;
        c.weighty = 0.20;
        c.weightx = 0.50;
        c.gridwidth = 2;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.CENTER;
        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(10, 0, 5, 10);
        attPanel.add(setWtButton, c);
        attDialog.setLayout(new BorderLayout());
        attDialog.add(attPanel, BorderLayout.CENTER);
        if (fileDialog != null && fileDialog.isVisible()) {
            // The dialog is placed relative to the file dialog only while that one is on screen.
            // Otherwise it keeps its existing bounds.
            attDialog.setBounds(fileDialog.getX() + 450, fileDialog.getY() + 200, 400, 120);
        }
        attDialog.setVisible(true);
    }

    /**
     * Modal ID-field picker. Unlike the weight picker there is no "none" entry, so the list index
     * is the field index and the initial index must be a valid field.
     */
    private void loadIDSetDialog(final int initialIdx) {

        String[] attListID = null;
        attListID = new String[attNames.length];
        System.arraycopy(attNames, 0, attListID, 0, attNames.length);

        idComboBox = new JComboBox(attListID);
        idComboBox.setSelectedIndex(initialIdx);
        idComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (idComboBox.getSelectedIndex() < 0) return;
                idCol = idComboBox.getSelectedIndex();
                return;
            }
        });

        if (attListID.length <= 5) {
            idComboBox.setMaximumRowCount(attListID.length);
        } else {
            idComboBox.setMaximumRowCount(5);
        }

        setIDButton.setText(" Done! ");
        setIDButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (idComboBox.getSelectedIndex() >= 0) {
                    // The field is resolved by name, so when two fields share a name, the first
                    // one wins.
                    String selectedID = (String) idComboBox.getSelectedItem();
                    for (int i = 0; i < attNames.length; i++) {
                        if (selectedID != null && selectedID.equals(attNames[i])) {
                            idCol = i;
                            break;
                        }
                    }
                } else {             // use ID-- the first columm as default
                    idCol = 0;
                }
                idDialog.setVisible(false);
            }
        });

        JPanel attPanel = new JPanel();
        attPanel.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.insets = new Insets(10, 20, 5, 20);
        c.weightx = 0.25;
        c.weighty = 0.20;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.LINE_START;
        JLabel area = new JLabel("Select a Field as the ID:     ");
        area.setFont(new java.awt.Font("Tahoma", Font.PLAIN, 11));
        attPanel.add(area, c);
        c.gridy = 1;
        c.gridheight = 5;
        c.weightx = 0.25;
        c.weighty = 0.20;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(0, 20, 0, 10);
        attPanel.add(idComboBox, c);
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 10;
        c.ipadx = 100;
        c.weighty = 0.20;
        c.weightx = 0.50;
        c.gridwidth = 2;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.CENTER;
        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(10, 0, 5, 10);
        attPanel.add(setIDButton, c);
        idDialog.setLayout(new BorderLayout());
        idDialog.add(attPanel, BorderLayout.CENTER);
        if (fileDialog != null && fileDialog.isVisible()) {
            idDialog.setBounds(fileDialog.getX() + 450, fileDialog.getY() + 200, 400, 120);
        }
        idDialog.setVisible(true);
    }
    /*Listen for select/unselect actions */

    public void valueChanged(ListSelectionEvent e) {

        // Ignores intermediate events while a selection is still being dragged, so the button
        // state changes once per finished selection.
        if (e.getValueIsAdjusting() == false) {
            if (multiFNamesList.getSelectedIndex() == -1) {
                removeFileButton.setEnabled(false);
            } else {
                removeFileButton.setEnabled(true);
            }
        }
    }

    public static void main(String[] args) {
        TestNodeMeasuresMapping_MV test = new TestNodeMeasuresMapping_MV();
        test.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        test.setSize(1180, 910);
        test.invalidate();
        test.setVisible(true);

    }

    public DataInstancesToDataEntries getInstancesToEntriesFlw() {
        return instancesToEntrieses[FLOWLAYER];
    }

    /**
     * level must be 0 to 2, otherwise ArrayIndexOutOfBoundsException is thrown.
     */
    public DataInstancesToDataEntries getInstancesToEntries(int level) {
        return instancesToEntrieses[level];
    }

    /**
     * Replaces the panel in the slot, so the old panel is no longer reachable from here.
     */
    public void setMvConfigurePanel(JPanel p, int indx) {
        this.mvConfigurePanels[indx] = p;
    }

    public JPanel getMvConfigurePanel(int indx) {
        return this.mvConfigurePanels[indx];
    }

    public void setFlwSOMConfigurePanel(JPanel sOMConfigurePanel, int level) {
        somConfigurePanels[level] = sOMConfigurePanel;
    }

    public JPanel getSOMConfigurePanel(int level) {
        return somConfigurePanels[level];
    }

    public void setSomumat(SomUmat somumat, int indx) {
        this.somumats[indx] = somumat;
    }

    public SomUmat getSomumat(int indx) {
        return somumats[indx];
    }
}
