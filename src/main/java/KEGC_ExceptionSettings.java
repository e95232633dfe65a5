import com.rallanix.art.common.KEG_BorderPanel;
import com.rallanix.art.common.KEG_Resource;
import com.rallanix.art.common.KEG_ResourceTable;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.ResourceBundle;

/**
 * Panel for building filter predicates from a chosen column, operator and value, keeping up to ten
 * finished filters in ExceptionList, with text fields for the filter and average intervals.
 */
public class    KEGC_ExceptionSettings
 extends        Panel
 implements     ActionListener,
                ItemListener,
                MouseListener,
                KEG_ResourceTable
{
    public  static  String       ID = "@(#) $Header; $";
    public  static  String      MAINT = "@(#) 862.007, UE IY73479";
    private  static final      String      ACTIVE = "Active";
    private  static final      String    COMPLETE = "Complete";
    private  static final      String   CONTINUED = "Continued";
    private  static final      String      FAILED = "Failed";
    private  static final      String   FTPCANCELLED = "FTPcancelled";
    private  static final      String         FTPED = "FTPed";
    private  static final      String        FTPING = "FTPing";
    private  static final      String   INTERRUPTED = "Interrupted";
    private  static final      String     MINIMIZED = "Minimized";
    private  static final      String        PAUSED = "Paused";
    private  static final      String    SCREENSAVE = "ScreenSave";
    private  static final      String       STOPPED = "Stopped";
    private  static final      String       UNKNOWN = "Unknown";

	private  static final      String APPLICATION_EXECUTABLE   = "ApplicationExecutable";
	private  static final      String RESPONSETIME             = "ResponseTime";
	private  static final      String STATUS1                  = "Status";
	private  static final      String TITLE                    = "Title";
	private  static final      String URL                      = "URL";

	private  static final      String OPERATOR_AND            = "AND";

	private  static final      String OPERATOR_EQ             = "=";
	private  static final      String OPERATOR_NE             = "<>";
	private  static final      String OPERATOR_GT             = ">";
	private  static final      String OPERATOR_LT             = "<";
	private  static final      String OPERATOR_GE             = ">=";
	private  static final      String OPERATOR_LE             = "<=";

	private  static final      String JAVA_LANG               = "java.lang";

    private         Label           AttrLabel;
    private         List            AttrList;
    private         Label           OperatorLabel;
    private         List            OperatorList;
    private         Button          add;
    private         Button          Delete;
    private         Button          Build;
    private         Button          Erase;
    private         Button          Left;
    private         Button          Edit;
    private         Label           ExceptionLabel;
    List                            ExceptionList;
    private         Label           ValueLabel;
    KEGC_ExceptionTextField         Value;
    List                            StatusList;
    TextArea                        Predicate;
    private         Label           IntervalLabel;
    TextField                       Interval;
    private         Label           AverageLabel;
    TextField                       Average;
    private         KEGC_Client             parent;
    private         KEGC_SituationManager   sm;
    private         KEG_BorderPanel PassPanel;
    private         List            AttrTypeList;
    private         List            AttrOffsetList;
    private         String          AttrStatus[][];
    private         String          product;
    private KEGC_ClientGUI parentGUI;
    private ResourceBundle res = KEG_Resource.localResources;

    public  KEGC_ExceptionSettings(KEGC_Client parent)
    {

        this.parent = parent;
        parentGUI = this.parent.getclientGUI();
        setFont(new Font("Serif", Font.PLAIN, 12));
        AttrLabel = new Label(res.getString("COLUMNS"));
        AttrList = new List(4, false);
        OperatorLabel = new Label(res.getString("OPERATORS"));
        OperatorList= new List(6, false);
        add = new Button(res.getString("ADD"));
        Delete = new Button(res.getString("DELETE"));
        Build = new Button(res.getString("BUILD"));
        Erase = new Button(res.getString("ERASE"));
        Left = new Button("<=");
        Edit = new Button(res.getString("EDIT"));
        ExceptionLabel = new Label(res.getString("FILTERS"));
        ExceptionList = new List(4, false);
        ValueLabel = new Label(res.getString("COMPARE_VALUE"));
        Value = new KEGC_ExceptionTextField(30);
        StatusList = new List(3, false);
        Predicate = new TextArea(1, 50);
        IntervalLabel = new Label(res.getString("CHECKING_DATA_INTERVAL"));
        Interval = new TextField(3);
        AverageLabel = new Label(res.getString("AVERAGE_INTERVAL"));
        Average = new TextField(3);
        AttrTypeList = new List(3, false);
        AttrOffsetList = new List(3, false);
        // Starts at eight rows; each row used is replaced at 171, and the table grows by eight
        // rows each time counter reaches its length.
        AttrStatus = new String[8][20];
        sm = new KEGC_SituationManager();
        Interval.setText(parent.settings.getProperty("FilterInterval"));
        Average.setText(parent.settings.getProperty("AverageInterval"));
        // A default product name is used when the setting is absent, so product is never null in
        // the comparisons below.
        product = parent.settings.getProperty("Product", "ETEWatch");
        Enumeration e1;
        Enumeration e2;
        Enumeration e3;
        KEGC_AlertFile file;
        KEGC_AlertProduct aProduct = null;
        KEGC_AlertRecord record = null;
        KEGC_AlertField field = null;
        Enumeration e = null;
        boolean found = false;
        // If no product matches, found stays false, and the column, type and choice lists stay
        // empty.
        e1 = parent.generic_alerts.products.elements();
        while(e1.hasMoreElements()) {
            aProduct = (KEGC_AlertProduct)e1.nextElement();
            if (aProduct.name.equals(product)) {
                found = true;
                break;
            }
        }
        int counter = 0;
        KEGC_AlertChoice choice = null;
        String tag = "";
        String item = "";
        if (found)
            for (e2 = aProduct.alert_files.elements(); e2.hasMoreElements(); )
            {
                file = (KEGC_AlertFile)e2.nextElement();
                for(e3 = file.alert_records.elements(); e3.hasMoreElements();)
                {
                    record = (KEGC_AlertRecord)e3.nextElement();
                    item = "";
                    tag = record.tag;
                    for(e = record.alert_fields.elements(); e.hasMoreElements();)
                    {
                        field = (KEGC_AlertField)e.nextElement();
                        AttrList.add(field.name);
                        // strip the "class java.lang." prefix from the type name
                        item = field.type.toString().substring(16);
                        // AttrTypeList stays index-aligned with AttrList; the "Long" tests
                        // elsewhere compare against what is stored here.
                        AttrTypeList.add(item);
                        // one row per field, as long as its choices and a null after them
                        if (counter == AttrStatus.length)
                            AttrStatus = Arrays.copyOf(AttrStatus, counter + 8);
                        AttrStatus[counter] = new String[field.choices.size() + 1];
                        int i = 0;
                        for(Enumeration stast = field.choices.elements(); stast.hasMoreElements();)
                        {
                            choice = (KEGC_AlertChoice)stast.nextElement();
                            item = choice.name;
                            AttrStatus[counter][i] = item;
                            ++i;
                        }
                        ++counter;
                    }
                }
            }
        // Shown only while the selected column has choices.
        StatusList.setVisible(false);
        // The order here is relied on by the index-based selects in setOperator and by
        // addOperator; keep all three in step.
        OperatorList.add(OPERATOR_EQ);
        OperatorList.add(OPERATOR_NE);
        OperatorList.add(OPERATOR_GT);
        OperatorList.add(OPERATOR_LT);
        OperatorList.add(OPERATOR_GE);
        OperatorList.add(OPERATOR_LE);
        Predicate.setRows(1);
        GridBagLayout gbl = new GridBagLayout();
        setLayout(gbl);
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.weightx = 0.0D;
        gbc.weighty = 0.0D;
        GridBagLayout gbl3 = new GridBagLayout();
        KEG_BorderPanel bp = new KEG_BorderPanel(res.getString("FILTER_SETTINGS"));
        bp.setLayout(gbl3);
        GridBagConstraints gbc3 = new GridBagConstraints();
        gbc3.insets = new Insets(0, 10, 0, 0);
        PassPanel = bp;
        gbc3.fill = GridBagConstraints.HORIZONTAL;
        gbc3.anchor = GridBagConstraints.EAST;
        gbc3.gridx = 0;
        gbc3.gridy = 0;
        gbl3.setConstraints(AttrLabel, gbc3);
        bp.add(AttrLabel);
        gbc3.anchor = GridBagConstraints.WEST;
        gbc3.gridx = 0;
        gbc3.gridy = 1;
        gbc3.gridheight = 4;
        gbl3.setConstraints(AttrList, gbc3);
        bp.add(AttrList);
        // gbc3 is reused for every cell, so multi-cell heights and widths are set back to 1 before
        // the next component.
        gbc3.gridheight = 1;
        gbc3.anchor = GridBagConstraints.EAST;
        gbc3.gridx = 1;
        gbc3.gridy = 0;
        gbl3.setConstraints(OperatorLabel, gbc3);
        bp.add(OperatorLabel);
        gbc3.anchor = GridBagConstraints.WEST;
        gbc3.gridx = 1;
        gbc3.gridy = 1;
        gbc3.gridheight = 6;
        gbl3.setConstraints(OperatorList, gbc3);
        bp.add(OperatorList);
        gbc3.gridheight = 1;
        gbc3.anchor = GridBagConstraints.WEST;
        gbc3.gridx = 2;
        gbc3.gridy = 0;
        gbl3.setConstraints(ValueLabel, gbc3);
        bp.add(ValueLabel);
        gbc3.gridx = 2;
        gbc3.gridy = 1;
        gbl3.setConstraints(Value, gbc3);
        bp.add(Value);
        gbc3.gridx = 2;
        gbc3.gridy = 2;
        gbl3.setConstraints(StatusList, gbc3);
        bp.add(StatusList);
        gbc3.gridx = 3;
        gbc3.gridy = 1;
        gbl3.setConstraints(Build, gbc3);
        bp.add(Build);
        gbc3.gridx = 0;
        gbc3.gridy = 10;
        gbl3.setConstraints(ExceptionLabel, gbc3);
        bp.add(ExceptionLabel);
        gbc3.gridx = 0;
        gbc3.gridy = 11;
        gbc3.gridwidth = 3;
        gbl3.setConstraints(Predicate, gbc3);
        bp.add(Predicate);
        gbc3.gridwidth = 1;
        gbc3.gridx = 3;
        gbc3.gridy = 10;
        gbl3.setConstraints(Erase, gbc3);
        bp.add(Erase);
        gbc3.gridx = 3;
        gbc3.gridy = 11;
        gbl3.setConstraints(Left, gbc3);
        bp.add(Left);
        gbc3.gridx = 3;
        gbc3.gridy = 13;
        gbl3.setConstraints(Edit, gbc3);
        bp.add(Edit);
        gbc3.gridx = 3;
        gbc3.gridy = 14;
        gbl3.setConstraints(add, gbc3);
        bp.add(add);
        gbc3.gridx = 3;
        gbc3.gridy = 15;
        gbl3.setConstraints(Delete, gbc3);
        bp.add(Delete);
        gbc3.anchor = GridBagConstraints.WEST;
        gbc3.gridx = 0;
        gbc3.gridy = 13;
        gbc3.gridheight = 5;
        gbc3.gridwidth = 3;
        gbl3.setConstraints(ExceptionList, gbc3);
        bp.add(ExceptionList);
        gbc.fill = GridBagConstraints.BOTH;
        // A width of 0 is GridBagConstraints.REMAINDER, so the filter panel spans the rest of the
        // row.
        add(bp, gbl, gbc, 0, 0, 0, 2);
        GridBagLayout gbl1 = new GridBagLayout();
        Container p = new KEG_BorderPanel(res.getString("EXCEPTION_INTERVAL_SETTINGS"));
        p.setLayout(gbl1);
        GridBagConstraints gbc1 = new GridBagConstraints();
        gbc1.insets = new Insets(0, 10, 0, 0);
        gbc1.gridheight = 1;
        gbc1.anchor = GridBagConstraints.EAST;
        gbc1.gridx = 0;
        gbc1.gridy = 0;
        gbl1.setConstraints(IntervalLabel, gbc1);
        p.add(IntervalLabel);
        gbc1.gridx = 1;
        gbc1.gridy = 0;
        gbc1.gridwidth = 1;
        gbl1.setConstraints(Interval, gbc1);
        p.add(Interval);
        gbc.fill = GridBagConstraints.BOTH;
        add(p, gbl, gbc, 0, 3, 1, 2);
        GridBagLayout gbl2 = new GridBagLayout();
        Container p2 = new KEG_BorderPanel(res.getString("AVERAGE_INTERVAL_SETTINGS"));
        p2.setLayout(gbl2);
        GridBagConstraints gbc2 = new GridBagConstraints();
        gbc2.insets = new Insets(0, 10, 0, 0);
        gbc2.gridheight = 1;
        gbc2.anchor = GridBagConstraints.EAST;
        gbc2.gridx = 0;
        gbc2.gridy = 0;
        gbl2.setConstraints(AverageLabel, gbc2);
        p2.add(AverageLabel);
        gbc2.gridx = 1;
        gbc2.gridy = 0;
        gbc2.gridwidth = 1;
        gbl2.setConstraints(Average, gbc2);
        p2.add(Average);
        add(p2, gbl, gbc, 1, 3, 1, 2);
        // Add, "<=" and Erase stay disabled until a clause exists. Predicate is not editable, so
        // only these handlers change its text.
        add.setEnabled(false);
        Left.setEnabled(false);
        Erase.setEnabled(false);
        Predicate.setEditable(false);
        AttrList.addItemListener(this);
        StatusList.addItemListener(this);
        add.addActionListener(this);
        Delete.addActionListener(this);
        Build.addActionListener(this);
        Erase.addActionListener(this);
        Left.addActionListener(this);
        Edit.addActionListener(this);
        Predicate.addMouseListener(this);
        // Saved situations are shown in the order sm holds them, each as its AND form.
        sm.Load();
        for(int k = 0; k < sm.size(); ++k)
        {
            ExceptionList.add(sm.getSituation(k).toAndString());
        }

    }

    public void actionPerformed(ActionEvent ae)
    {
        String s = ae.getActionCommand();
        Object obj = ae.getSource();
        int i = AttrList.getItemCount();
        String item = new String("");
        if(obj == Build)
        {
            if (Value.getText().length() > 0 && AttrList.getSelectedIndex() != -1 && OperatorList.getSelectedIndex() != -1) {
                int whichIsSelected = AttrList.getSelectedIndex();
                String itemType = AttrTypeList.getItem(whichIsSelected);
                // A column with no choices has a one-element row holding only null, so index 0
                // tells whether choices exist.
                boolean containChoice = (AttrStatus[whichIsSelected][0] != null);
                StatusList.removeAll();
                if (containChoice)
                    for (int k = 0; k < AttrStatus[whichIsSelected].length; ++k) {
                        if (AttrStatus[whichIsSelected][k] != null) {
                            StatusList.add(AttrStatus[whichIsSelected][k]);
                        }
                    }
                // Long columns need a numeric value, and columns with choices need a value from
                // their choice list; otherwise KEGC_EnterValue is opened and nothing is built.
                if (((itemType.equals("Long")) && (!Value.isNumber())) ||
                (containChoice && !Value.isValidStatus(StatusList.getItems()))){
                    new KEGC_EnterValue(parentGUI);
                } else {
                    String newPred = new String();
                    // Non-Long values are quoted and Long values are not, e.g. `X = "abc"` versus
                    // `X > 500`.
                    if (!itemType.equals("Long"))
                        newPred = new StringBuffer().append(AttrList.getSelectedItem()).append(" ").append(OperatorList.getSelectedItem()).append(" \"").append(Value.getText()).append("\"").toString();
                    else
                        newPred = new StringBuffer().append(AttrList.getSelectedItem()).append(" ").append(OperatorList.getSelectedItem()).append(" ").append(Value.getText()).toString();
                    // Each new clause goes in front of the existing text: with "B = 1" present,
                    // building "A = 2" gives "A = 2 AND B = 1".
                    if (Predicate.getText().length() == 0)
                        Predicate.setText(newPred);
                    else if (product.equals("eBASM3")) {
                        // For this product a clause is joined only if its first three characters,
                        // trimmed, match those of the current text; otherwise KEGC_EnterValue
                        // opens and Predicate is left as it was.
                        if (newPred.substring(0, 3).trim().equals(Predicate.getText().substring(0, 3).trim()))
                            Predicate.setText(new StringBuffer().append(newPred).append(" ").append(OPERATOR_AND).append(" ").append(Predicate.getText()).toString());
                        else
                            new KEGC_EnterValue(parentGUI);
                    } else {
                        Predicate.setText(new StringBuffer().append(newPred).append(" ").append(OPERATOR_AND).append(" ").append(Predicate.getText()).toString());
                    }
                    // Runs on both outcomes of the branch above, so the inputs are cleared and the
                    // buttons enabled even when the clause was not joined.
                    Value.setText("");
                    AttrList.deselect(AttrList.getSelectedIndex());
                    OperatorList.deselect(OperatorList.getSelectedIndex());
                    StatusList.deselect(StatusList.getSelectedIndex());
                    StatusList.setVisible(false);
                    add.setEnabled(true);
                    Left.setEnabled(true);
                    Erase.setEnabled(true);
                }
            }
            else
                new KEGC_EnterValue(parentGUI);
        } else if(obj == add) {
            // At most ten filters. A full list makes Add do nothing, and Predicate keeps its text.
            // New filters go to the top.
            if (ExceptionList.getItemCount() < 10) {
                ExceptionList.add(Predicate.getText(), 0);
                sm.addSituation(Predicate.getText());
                Predicate.setText("");
                add.setEnabled(false);
                Left.setEnabled(false);
                Erase.setEnabled(false);
            }
        } else if (obj == Delete) {
            int Index = ExceptionList.getSelectedIndex();
            if (Index != -1) {
                // Selection moves to a neighbour before removal so a row stays selected; for the
                // last row that is the one above.
                if (Index == ExceptionList.getItemCount()-1)
                    ExceptionList.select(Index-1);
                else
                    ExceptionList.select(Index+1);
                ExceptionList.delItem(Index);
            }
        } else if (obj == Erase) {
            Predicate.setText("");
        } else if (obj == Left) {
            // No selection gives an empty string, which matches no column and falls through to
            // removing the last clause at 443.
            String beDeleted = Predicate.getSelectedText().trim();
            int size = AttrList.getItemCount();
            String predicate = "";
            int in = 0;
            for (in = 0; in < size; in++) {
                if (beDeleted.startsWith(AttrList.getItem(in))) {
                    break;
                }
            }
            if (in < size) {
                String wholePredicate = Predicate.getText();
                // The clause runs from the selection start to the next " AND ". E.g. "A = 1 AND B
                // = 2 AND C = 3" with the selection at B gives predicate "B = 2", before "A = 1
                // AND ", rest " AND C = 3".
                String aclause = wholePredicate.substring(Predicate.getSelectionStart(), wholePredicate.length());
                if (aclause.indexOf(" " + OPERATOR_AND + " ") > -1) {
                    predicate = aclause.substring(0, aclause.indexOf(" " + OPERATOR_AND + " "));
                } else {
                    predicate = aclause.substring(0, aclause.length());
                }
                aclause = aclause.substring(predicate.length(), aclause.length());
                String beforePredicate = wholePredicate.substring(0, Predicate.getSelectionStart());
                // " AND " is 5 characters, hence the 5 removed. Dropping it from the left keeps
                // exactly one joiner: the example becomes "A = 1 AND C = 3".
                if (beforePredicate.endsWith(" " + OPERATOR_AND + " ") && aclause.startsWith(" " + OPERATOR_AND + " ")) {
                    beforePredicate = beforePredicate.substring(0, beforePredicate.length() - 5);
                    Predicate.setText(beforePredicate + aclause);
                } else if (beforePredicate.endsWith(" " + OPERATOR_AND + " ") && aclause.length() == 0) {
                    beforePredicate = beforePredicate.substring(0, beforePredicate.length() - 5);
                    Predicate.setText(beforePredicate);
                } else if (aclause.startsWith(" " + OPERATOR_AND + " ") && beforePredicate.length() == 0) {
                    aclause = aclause.substring(5, aclause.length());
                    Predicate.setText(aclause);
                } else
                    Predicate.setText(beforePredicate + aclause);
                setPredicate(predicate);
            } else {
                int lastPredicate = Predicate.getText().length();
                if (lastPredicate > 0) {
                    // Only the last clause is taken, which is the earliest one built since new
                    // clauses are prepended. The tail keeps its leading " AND ", which
                    // setPredicate strips.
                    lastPredicate = Predicate.getText().lastIndexOf(" " + OPERATOR_AND + " ");
                    if (lastPredicate > 0) {
                        setPredicate(Predicate.getText().substring(lastPredicate, Predicate.getText().length()));
                        Predicate.setText(Predicate.getText().substring(0, lastPredicate));
                    } else {
                        setPredicate(Predicate.getText());
                        Predicate.setText("");
                    }
                }
            }
        } else if (obj == Edit) {
            int willBeDisplayed = ExceptionList.getSelectedIndex();
            if (willBeDisplayed != -1) {
                // The filter moves back into Predicate for editing and leaves the list; Add puts
                // it back at the top.
                Predicate.setText(ExceptionList.getSelectedItem());
                if (willBeDisplayed == ExceptionList.getItemCount()-1)
                    ExceptionList.select(willBeDisplayed-1);
                else
                    ExceptionList.select(willBeDisplayed+1);
                ExceptionList.delItem(willBeDisplayed);
                add.setEnabled(true);
                Left.setEnabled(true);
                Erase.setEnabled(true);
            }
        }
    }

    /**
     * Places a component in the outer grid. gbc is shared, so fill and other settings from earlier
     * calls carry over.
     */
    private void add(Component target, GridBagLayout gbl, GridBagConstraints gbc, int x, int y, int w, int h)
    {
        gbc.gridx = x;
        gbc.gridy = y;
        gbc.gridwidth = w;
        gbc.gridheight = h;
        gbl.setConstraints(target, gbc);
        add(target);
    }

    private void addOperator()
    {
        // The list is rebuilt only when it does not already hold all six, and in the same order,
        // so setOperator's indexes stay valid.
        if (OperatorList.getItemCount() != 6) {
            OperatorList.removeAll();
            OperatorList.add(OPERATOR_EQ);
            OperatorList.add(OPERATOR_NE);
            OperatorList.add(OPERATOR_GT);
            OperatorList.add(OPERATOR_LT);
            OperatorList.add(OPERATOR_GE);
            OperatorList.add(OPERATOR_LE);
        }
        ValueLabel.setText(res.getString("COMPARE_VALUE_IN_MILLISECONDS"));
    }

    public void itemStateChanged(ItemEvent ie)
    {
        if(ie.getSource() == AttrList) {
            // A java.awt.List item event carries the row index as an Integer, so this is the index
            // of the changed row, not its text. It indexes AttrTypeList and AttrStatus because
            // those were filled in the same order as AttrList.
            int eleSelected = Integer.parseInt(ie.getItem().toString());
            if (AttrTypeList.getItem(eleSelected).equals("Long"))
                addOperator();
            else
                removeOperator();
            StatusList.removeAll();
            if (AttrStatus[eleSelected][0] != null) {
                for (int j = 0; j < AttrStatus[eleSelected].length; ++j) {
                    if (AttrStatus[eleSelected][j] != null)
                        StatusList.add(AttrStatus[eleSelected][j]);
                }
                // invalidate and validate re-lay out the panel so the newly shown list gets space.
                StatusList.setVisible(true);
                PassPanel.invalidate();
                PassPanel.validate();
            } else
                StatusList.setVisible(false);
        } else if(ie.getSource() == StatusList) {
            // Picking a choice fills the compare value with it.
            Value.setText(StatusList.getSelectedItem());
        }
    }

    public void mouseClicked(MouseEvent evt)
    {
    }

    public void mouseEntered(MouseEvent evt)
    {
    }


    public void mouseExited(MouseEvent evt)
    {
    }

    public void mousePressed(MouseEvent evt)
    {
    }

    /**
     * Releasing the mouse over a selection that starts with a column name pulls that clause into
     * the inputs and removes it from Predicate, the same as the "<=" button.
     */
    public void mouseReleased(MouseEvent evt)
    {
        String beDeleted = Predicate.getSelectedText().trim();
        String predicate = "";
        int size = 0;
        boolean pFlag = false;
        size = AttrList.getItemCount();
        if (beDeleted.length() > 0) {
            for (int in = 0; in < size; in++) {
                if(beDeleted.startsWith(AttrList.getItem(in))) {
                    pFlag = true;
                    break;
                }
            }
        }
        if (pFlag) {
            String wholePredicate = Predicate.getText();
            String aclause = wholePredicate.substring(Predicate.getSelectionStart(), wholePredicate.length()).trim();
            if (aclause.indexOf(" " + OPERATOR_AND + " ") > -1) {
                predicate = aclause.substring(0, aclause.indexOf(" " + OPERATOR_AND + " "));
            } else {
                predicate = aclause.substring(0, aclause.length());
            }
            aclause = aclause.substring(predicate.length(), aclause.length()).trim();
            String beforePredicate = wholePredicate.substring(0, Predicate.getSelectionStart()).trim();
            // Both pieces are trimmed here, so "AND" is matched without its outer spaces and
            // removed as 3 characters; the join at 563 adds back one space.
            if (beforePredicate.trim().endsWith(" " + OPERATOR_AND) && aclause.trim().startsWith(OPERATOR_AND + " ")) {
                beforePredicate = beforePredicate.substring(0, beforePredicate.length() - 3).trim();
                Predicate.setText(beforePredicate + " " + aclause);
            } else if (beforePredicate.trim().endsWith(" " + OPERATOR_AND) && aclause.length() == 0) {
                beforePredicate = beforePredicate.substring(0, beforePredicate.length() - 3).trim();
                Predicate.setText(beforePredicate);
            } else if (aclause.trim().startsWith(OPERATOR_AND + " ") && beforePredicate.length() == 0) {
                aclause = aclause.substring(3, aclause.length()).trim();
                Predicate.setText(aclause);
            } else
                Predicate.setText(beforePredicate + aclause);
            setPredicate(predicate);
        }
    }

    private void removeOperator()
    {
        // Six items means the full set; only "=" and "<>" are kept for non-Long columns.
        if (OperatorList.getItemCount() == 6) {
            OperatorList.remove(OPERATOR_GT);
            OperatorList.remove(OPERATOR_LT);
            OperatorList.remove(OPERATOR_GE);
            OperatorList.remove(OPERATOR_LE);
        }
        ValueLabel.setText(res.getString("COMPARE_VALUE"));
    }

    public void setOperator(String str)
    {
        // Quotes become spaces so quoted and numeric values parse alike. Two-character operators
        // are tested before the one-character ones they start with (">=" before ">", "<=" and "<>"
        // before "<"). " >= " is 4 characters and " = " is 3, hence the substring offsets: ` >=
        // 500` selects index 4 with value "500", and ` = "abc"` selects index 0 with value "abc".
        str = str.replace('"', ' ');
        if (str.startsWith(" " + OPERATOR_GE + " ")) {
            // These select indexes assume the order added at 185-190: 0 "=", 1 "<>", 2 ">", 3 "<",
            // 4 ">=", 5 "<=". With only "=" and "<>" listed, indexes 0 and 1 still match.
            OperatorList.select(4);
            Value.setText(str.substring(4, str.length()).trim());
        } else if (str.startsWith(" " + OPERATOR_LE + " ")) {
            OperatorList.select(5);
            Value.setText(str.substring(4, str.length()).trim());
        } else if (str.startsWith(" " + OPERATOR_NE + " ")) {
            OperatorList.select(1);
            Value.setText(str.substring(4, str.length()).trim());
        } else if (str.startsWith(" " + OPERATOR_EQ + " ")) {
            OperatorList.select(0);
            Value.setText(str.substring(3, str.length()).trim());
        } else if (str.startsWith(" " + OPERATOR_GT + " ")) {
            OperatorList.select(2);
            Value.setText(str.substring(3, str.length()).trim());
        } else if (str.startsWith(" " + OPERATOR_LT + " ")) {
            OperatorList.select(3);
            Value.setText(str.substring(3, str.length()).trim());
        }
    }

    public void setPredicate(String str)
    {
        // Strips the 5-character " AND " left on a tail taken at 447.
        if (str.startsWith(" " + OPERATOR_AND + " "))
            str = str.substring(5, str.length());
        int size = AttrList.getItemCount();
        int in = 0;
        String itemType = "";
        // The first column whose name starts str wins, so a name beginning with an earlier
        // column's name resolves to the earlier one. With no match, in stays 0 and the first
        // column is used.
        for (int k = 0; k < size; k++) {
            if (str.startsWith(AttrList.getItem(k))) {
                in = k;
                itemType = AttrTypeList.getItem(k);
                break;
            }
        }
        if (itemType.equals("Long"))
            addOperator();
        else
            removeOperator();
        AttrList.select(in);
        // What follows the column name, e.g. " > 500", goes to setOperator.
        setOperator(str.substring(AttrList.getItem(in).length(), str.length()));
        StatusList.removeAll();
        if (AttrStatus[in][0] != null) {
            for (int j = 0; j < AttrStatus[in].length; ++j) {
                if (AttrStatus[in][j] != null)
                    StatusList.add(AttrStatus[in][j]);
            }
            StatusList.setVisible(true);
            PassPanel.invalidate();
            PassPanel.validate();
        } else
            StatusList.setVisible(false);
    }
}
