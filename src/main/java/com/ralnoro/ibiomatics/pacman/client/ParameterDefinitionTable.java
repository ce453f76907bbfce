package com.ralnoro.ibiomatics.pacman.client;

import com.ralnoro.ibiomatics.common.CodedMessage;
import com.ralnoro.ibiomatics.common.CodedMessageReturnValue;
import com.ralnoro.ibiomatics.framework.client.CodedMessageHelper;
import com.ralnoro.ibiomatics.nls.Message;
import com.ralnoro.ibiomatics.pacman.client.editors.ProcessEditorPanel;
import com.ralnoro.ibiomatics.pacman.client.SASCodeParser;
import com.ralnoro.ibiomatics.pacman.server.SourceInfo;
import com.ralnoro.ibiomatics.selector.client.SelectorChooserField;
import com.ralnoro.ibiomatics.selector.fileinfo.DestinationInfo;
import com.ralnoro.ibiomatics.selector.fileinfo.FileInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This component constructs the table to display the current parameters for a
 * process.
 */
public class ParameterDefinitionTable extends JPanel {
    /**
     * The fully qualified name serves as the logger category and as the source of the resource
     * prefix below.
     */
    private static final String CLASS_NAME=ParameterDefinitionTable.class.getName();
    /**
     * Takes the text after the last dot and adds a dot, so the prefix is
     * "ParameterDefinitionTable."; resource keys such as newFileStatus.txt are looked up under it.
     */
    private static final String MAIN_RESOURCE_TAG = CLASS_NAME.substring( CLASS_NAME.lastIndexOf( '.' ) + 1 ) + ".";
    private static final Log logger = LogFactory.getLog(CLASS_NAME);

    /**
     * Owns parameterList, the single list that every row, renderer and action reads and changes in
     * place; nearly every method dereferences it, so it must be set before the table is used.
     */
    private PaCManController pacmanController = null;

    private JTable parmsTable = null;

    /**
     * This initializer runs before the constructor body assigns pacmanController, so its
     * buildFilteredIndex call leaves an empty index; initializeTable replaces this model once the
     * controller is known.
     */
    private ParameterTableModel parmsTableModel = new ParameterTableModel( );

    private JScrollPane tableScrollPane = null;

    private JPanel orderPanel = null;

    private JButton orderUp = null;

    private JButton orderDown = null;

    /**
     * Stays null in view-only mode, because the menu is built only for editable tables.
     */
    private JPopupMenu popupMenu = null;

    /**
     * Holds the Select Tab and Rename Tab items; setActions enables or disables the submenu as a
     * whole rather than each item.
     */
    private JMenu tabMenu = new JMenu( "Tab(s)" );
    
    /**
     * The editor for the Type column; its items are definition Hashtables for every type that is
     * neither a system type nor BASEPATH, sorted by label, so an edit hands setValueAt a whole
     * definition rather than a string.
     */
    private JComboBox cboTypes = null;

    /**
     * Maps a system parameter's type to its definition; the model uses it to render the Type cell
     * and to refuse type changes for these entries.
     */
    private Map systemParamTypes = new LinkedHashMap( );

    /**
     * Maps each systemtype id to the action that inserts that system parameter; the LinkedHashMap
     * keeps insertion order, which becomes the order of the Add submenu.
     */
    public Map systemParamActions = new LinkedHashMap( );

    /**
     * While this or the output filter is on, setActions disables every editing action, so the
     * actions can treat view rows as parameterList indices.
     */
    private boolean showUsedParametersOnly = false;

    private boolean showOutputTypesOnly = false;

    /**
     * Entry i is the parameterList index shown in view row i; with no filter it is 0..n-1, so view
     * row and list index coincide.
     */
    private List filteredIndexList = null;

    /**
     * Created on the first customize request and reused for later ones, with its content reset
     * through setParamInfo each time.
     */
    private AttrDialog dlgAttrCust = null;

    /**
     * When true the table gains the Process ID column, so every column index after the first
     * shifts up by one; the code adds (multiProcsEnabled ? 1 : 0) wherever it names a column.
     */
    private boolean multiProcsEnabled = false;
    
    /**
     * The editor panel whose title gets the unsaved-changes marker through setEditorTitleDirty.
     */
    private ProcessEditorPanel pep=null;
    
    /**
     * Cached once at construction, so later changes to the log level don't affect the debug dumps
     * this object writes.
     */
    private boolean isDebugOn = false;

    /**
     * Constructor
     * 
     * @param parms
     *            Exising parameters defined for this job.
     * @param pc
     *            A handle to the pacman controller.
     * @param viewOnly
     *            If the table should be view only.
     * @param pep_
     *            The editor panel.
     */
    @SuppressWarnings( "serial" )
    public ParameterDefinitionTable( Hashtable parms, PaCManController pc, boolean viewOnly, ProcessEditorPanel pep_ ) {
        super( );

        isDebugOn = logger.isDebugEnabled();

        if( isDebugOn )
            logger.debug( ">> Constructor ParameterDefinitionTable" );

        this.pacmanController = pc;
        this.pep=pep_;

        // Must run before the popup is built, because the Add submenu iterates systemParamActions,
        // which this call fills; it also creates cboTypes, which initializeTable installs as the
        // Type editor.
        buildTypeList( );

        // A view-only table gets no menu and no popup listener, and the table is disabled further
        // down.
        if( !viewOnly ) {
            // Define the popup menu, first...
            this.popupMenu = new JPopupMenu( );

            // Its label is switched by setActions between Customize... and Set Default Location...
            // depending on what is selected.
            JMenuItem menuItem = new JMenuItem( this.attrCustomizeAction );
            this.popupMenu.add( menuItem );

            // Add the Tab Menu items
            JMenuItem addTab = new JMenuItem( this.renameTabAction );
            // Each item shows its action's own label, so this one reads Rename Tab and the next
            // reads Select Tab.
            this.tabMenu.add( addTab );

            JMenuItem renameTab = new JMenuItem( this.selectTabAction );
            this.tabMenu.add( renameTab );

            this.popupMenu.add( this.tabMenu );
            this.popupMenu.addSeparator( );

            // Resolve Macro/Ignore Macro
            menuItem = new JMenuItem( this.rowsResolveMacroAction );
            // Its label is set by setActions to Ignore Macro or Resolve Macro from the first
            // selected row's resolution.
            this.popupMenu.add( menuItem );

            // Enable/Disable
            menuItem = new JMenuItem( this.rowsEnableAction );
            this.popupMenu.add( menuItem );

            // Require/Don't Require
            menuItem = new JMenuItem( this.rowsRequireAction );
            this.popupMenu.add( menuItem );

            JMenu subMenu = new JMenu( "Add" );
            // Adds one item per system parameter action in map order; because buildTypeList walks
            // the defaults from last to first, that order is the reverse of the order the
            // controller supplies.
            for( Iterator i = this.systemParamActions.keySet( ).iterator( ); i.hasNext( ); ) {
                String key = ( String ) i.next( );
                Action action = ( Action ) this.systemParamActions.get( key );
                menuItem = new JMenuItem( action );
                subMenu.add( menuItem );
            }

            subMenu.addSeparator( );

            // User-defined TEXT and Base Path entries come after the separator; both actions are
            // always enabled unless a filter is on.
            menuItem = new JMenuItem( this.rowAddUserMacroAction );
            subMenu.add( menuItem );

            menuItem = new JMenuItem( this.rowAddBasePathMacroAction );
            subMenu.add( menuItem );

            this.popupMenu.add( subMenu );

            // Remove
            menuItem = new JMenuItem( this.rowsRemoveAction );
            this.popupMenu.add( menuItem );
        }

        // A single GridBagLayout instance is shared by this panel and orderPanel; GridBagLayout
        // keeps constraints per component, so one instance can lay out both containers.
        GridBagLayout gridBag = new GridBagLayout( );
        GridBagConstraints gbc = new GridBagConstraints( );

        gbc.fill = GridBagConstraints.BOTH;

        setLayout( gridBag );

        // Created with the default empty model; initializeTable at the end of the constructor
        // installs the real model and column setup.
        this.parmsTable = new JTable( );
        // With auto-resize off, the preferred widths set in initializeTable are kept and the
        // scroll pane shows a horizontal bar when the columns are wider than the view.
        this.parmsTable.setAutoResizeMode( JTable.AUTO_RESIZE_OFF );
        // Every selection change, including the clear and re-add calls the actions make while
        // moving rows, refreshes which actions are enabled and how they are labelled.
        this.parmsTable.getSelectionModel( ).addListSelectionListener( new ListSelectionListener( ) {
            public void valueChanged( ListSelectionEvent e ) {
                setActions( );
            }
        } );

        // This JTable client property makes an open cell editor stop when the table loses focus,
        // so a value being typed is committed before a menu action or button reads the model.
        this.parmsTable.putClientProperty( "terminateEditOnFocusLost", Boolean.TRUE );
        if( !viewOnly ) {
            this.parmsTable.addMouseListener( new PopupListener( ) );
        } else {
            this.parmsTable.setEnabled( false );
        }

        // Nothing can be selected yet, so this call only sets the Add actions and disables every
        // row action.
        setActions( );

        this.tableScrollPane = new JScrollPane( this.parmsTable );
        this.tableScrollPane.setBorder( BorderFactory.createTitledBorder( BorderFactory
                .createEtchedBorder( ), "Parameters", TitledBorder.CENTER, TitledBorder.TOP ) );

        // The scroll pane takes all extra space (weights of 1), while the button column at gridx 1
        // gets weight 0 and keeps its preferred size.
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = new Insets( 2, 2, 2, 2 );
        gbc.anchor = GridBagConstraints.WEST;
        // setConstraints stores a copy of gbc, which is why the same constraints object can be
        // changed and reused for each later component.
        gridBag.setConstraints( this.tableScrollPane, gbc );
        this.add( this.tableScrollPane );

        // Clicks on the scroll pane outside the table's rows also reach the popup handling.
        this.tableScrollPane.addMouseListener( new PopupListener( ) );
        
        // Add the panel for ordering the rows of the table...
        this.orderPanel = new JPanel( );
        this.orderPanel.setLayout( gridBag );

        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = new Insets( 0, 0, 0, 0 );
        gbc.anchor = GridBagConstraints.WEST;
        gridBag.setConstraints( this.orderPanel, gbc );
        this.add( this.orderPanel );

        // Up sits at (0,0) and Down at (0,1) inside orderPanel, so the two buttons stack
        // vertically beside the table.
        this.orderUp = new JButton( this.rowsUpAction );
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = new Insets( 1, 1, 1, 1 );
        gbc.anchor = GridBagConstraints.WEST;
        gridBag.setConstraints( this.orderUp, gbc );
        this.orderPanel.add( this.orderUp );

        this.orderDown = new JButton( this.rowsDownAction );
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = new Insets( 1, 1, 1, 1 );
        gbc.anchor = GridBagConstraints.WEST;
        gridBag.setConstraints( this.orderDown, gbc );
        this.orderPanel.add( this.orderDown );

        // Builds the model and columns from whatever list the controller already holds; the
        // source-parsing overloads are called later, from outside.
        initializeTable( );

        if( isDebugOn )
            logger.debug( "<< Constructor ParameterDefinitionTable" );
    }

    /**
     * Build the list of parameter types that can be applied to a parameter.
     */
    @SuppressWarnings( "serial" )
    private void buildTypeList( ) {
        try {

            // Copies the defaults into an ArrayList because the fixed-size list from Arrays.asList
            // cannot remove entries, and entries are removed below.
            List paramTypes = new ArrayList( Arrays.asList( this.pacmanController.getParameterDefaults( ) ) );
            // Clearing first keeps a repeated call from leaving actions or types that the
            // controller no longer reports.
            this.systemParamTypes.clear( );
            this.systemParamActions.clear( );
            // Walks backwards so that remove(i) only shifts entries that have already been
            // visited.
            for( int i = paramTypes.size( ) - 1; i >= 0; i-- ) {
                final Hashtable parmDef = ( Hashtable ) paramTypes.get( i );
                // Entries with a systemtype are system parameters: they are registered, possibly
                // given an Add action, and kept out of the type combo.
                if( parmDef != null && parmDef.get( "systemtype" ) != null ) {
                    final String id = ( String ) parmDef.get( "systemtype" );
                    final String type = ( String ) parmDef.get( "type" );
                    final String label = ( String ) parmDef.get( "label" );
                    // Keyed by type rather than by systemtype id, because the model looks up each
                    // row's type string.
                    this.systemParamTypes.put( type, parmDef );

                    // An omitfrominit of "Y" registers the type without creating an Add menu
                    // action for it.
                    if( !"Y".equals( ( String ) parmDef.get( "omitfrominit" ) ) ) {
                        // The anonymous action captures id, type and label, so each menu item
                        // always inserts the same system parameter.
                        this.systemParamActions.put( id, new AbstractAction( label ) {
                            public void actionPerformed( ActionEvent e ) {

                                // Make sure we don't already have it...
                                if( ParameterDefinitionTable.this.getParameterListIndexForID( id,
                                        ParameterDefinitionTable.this.pacmanController.parameterList ) < 0 ) {
                                    int[] selRows = ParameterDefinitionTable.this.parmsTable.getSelectedRows( );
                                    Hashtable ht = ParameterDefinitionTable.this.getNewParameterDefinitionForType( type );
                                    // The "S" marker makes the entry removable (userdefined is
                                    // non-null), keeps it from being ignored, and, since its type
                                    // is in systemParamTypes, locks its type cell.
                                    ht.put( "userdefined", "S" );
                                    ht.put( "id", id );
                                    ht.put( "resolution", "INPUT" );
                                    int listIndex = 0;
                                    // With nothing selected the entry goes to list index 0, and
                                    // selRows becomes {0} so the selection step below is skipped.
                                    if( selRows == null || selRows.length == 0 ) {
                                        selRows = new int[ ]{ 0 };
                                    } else {
                                        // Maps the first selected view row to its list index; for
                                        // example, with filteredIndexList [0, 2, 5] and view row 2
                                        // selected, the entry is inserted at list index 5 and the
                                        // old entry 5 moves to 6.
                                        listIndex = ( ( Integer ) ParameterDefinitionTable.this.filteredIndexList
                                                .get( selRows[ 0 ] ) ).intValue( );
                                    }
                                    // The selected view row is mapped to its parameterList index,
                                    // which is the insert position.
                                    ParameterDefinitionTable.this.pacmanController.parameterList.add( listIndex, ht );
                                    // The insert shifted every later index, so the view index is
                                    // rebuilt before the new entry's view row is looked up.
                                    ParameterDefinitionTable.this.buildFilteredIndex( );
                                    ParameterDefinitionTable.this.pacmanController.setDirty( true );
                                    // Gives -1 when the active filter hides the new entry.
                                    int viewRow = ParameterDefinitionTable.this.filteredIndexList.indexOf( new Integer( listIndex ) );
                                    if( viewRow >= 0 ) {
                                        ParameterDefinitionTable.this.parmsTableModel.fireTableRowsInserted( viewRow,
                                                viewRow );
                                        // The new row is selected only when the first selected
                                        // view row was not 0, so an insert made with no selection
                                        // leaves nothing selected.
                                        if(selRows[ 0 ] != 0)
                                            ParameterDefinitionTable.this.parmsTable
                                                .setRowSelectionInterval( viewRow, viewRow );
                                    } else {
                                        // A hidden new entry has no view row to report, so the
                                        // whole table is refreshed instead.
                                        ParameterDefinitionTable.this.parmsTableModel.fireTableDataChanged( );
                                    }
                                }
                            }
                        } );
                    }
                    // Removing system types here keeps them out of cboTypes, so a row can never be
                    // retyped into a system type.
                    paramTypes.remove( i );
                } else if( parmDef != null && "BASEPATH".equalsIgnoreCase( ( String ) parmDef.get( "type" ) ) ) {
                    paramTypes.remove( i );
                }
            }

            Hashtable[ ] types = ( Hashtable[ ] ) paramTypes.toArray( new Hashtable[ 0 ] );
            // Orders by label with String.compareTo, so the sort is case-sensitive and uppercase
            // letters come before lowercase ones.
            Arrays.sort( types, new Comparator( ) {
                public int compare( final Object o1, final Object o2 ) {
                    Hashtable h1 = ( Hashtable ) o1;
                    Hashtable h2 = ( Hashtable ) o2;

                    final String label1 = ( String ) h1.get( "label" );
                    final String label2 = ( String ) h2.get( "label" );

                    return label1.compareTo( label2 );
                }
            } );

            this.cboTypes = new JComboBox( types );
            // Shows the definition's label in the list instead of the Hashtable's toString text.
            this.cboTypes.setRenderer( new DefaultListCellRenderer( ) {
                public Component getListCellRendererComponent( final JList list, final Object value, final int index,
                        final boolean isSelected, final boolean cellHasFocus ) {

                    Object ret = value;
                    if( value instanceof Hashtable ) {
                        ret = ( ( Hashtable ) value ).get( "label" );
                    }

                    return super.getListCellRendererComponent( list, ret, index, isSelected, cellHasFocus );
                }
            } );
        } catch( Exception ex ) {
            // Any failure while reading or sorting defaults is reported through the controller's
            // handler, and the maps may be left partly filled.
            PaCManController.handleException( this, "Error getting " + "list of possible parameter types.", ex );
        }
    }

    /**
     * Generate an ID unique to the current set of data.
     * 
     * @param prefix
     *            The ID prefix.
     * @return The unique ID.
     */
    private String getNextUserDefinedID( final String prefix ) {
        // Tries prefix1 through prefix99 and returns the first id not already in parameterList;
        // for example, with USER_1 and USER_2 taken it returns USER_3.
        for( int i = 1; i < 100; i++ ) {
            String ret = prefix + String.valueOf( i );
            if( getParameterListIndexForID( ret, this.pacmanController.parameterList ) < 0 ) {
                return ret;
            }
        }
        // Reached only when all 99 ids are taken; the result, USER__99 for the USER_ prefix, is
        // not checked against the list.
        return prefix + "_99";
    }

    /**
     * Combines freshly parsed entries with the existing ones: an existing entry survives if it is
     * user-defined, if the new list has the same id and level, or if its level names a process id
     * still in the new list; then new entries missing from the result are appended. For example,
     * existing [A, B, C@P] and new [A, P, D] (@ marks a non-<MAIN> level) give [A, C@P, P, D].
     */
    private List mergeParmLists( List newHashList, List existingHashList ) {
        logger.debug( ">> ParameterDefinitionTable: mergeParmLists" );
        List mergedList = new ArrayList( );

        // The debug dumps accept null lists, but the merge loops below call size() on both lists,
        // so both must be non-null.
        if( isDebugOn ) {
            for( int i = 0; i < ( newHashList == null ? 0 : newHashList.size( ) ); i++ ) {

                Hashtable h = ( Hashtable ) newHashList.get( i );

                logger.debug( "newHashList i=" + i + ", id=" + ( String ) h.get( "id" ) + ", level="
                        + ( String ) h.get( "level" ) );
            }

            for( int i = 0; i < ( existingHashList == null ? 0 : existingHashList.size( ) ); i++ ) {

                Hashtable h = ( Hashtable ) existingHashList.get( i );

                logger.debug( "existingHashList i=" + i + ", id=" + ( String ) h.get( "id" ) + ", level="
                        + ( String ) h.get( "level" ) );
            }
        }
        // Existing entries are placed first, in their current order, so their attributes (labels,
        // defaults, tabs) win over freshly parsed ones with the same id and level.
        for( int i = 0; i < existingHashList.size( ); i++ ) {
            // A new Hashtable per entry means the merged list never shares entry objects with
            // either input list, although the attribute values themselves are shared.
            Hashtable ht = new Hashtable( ( ( Hashtable ) existingHashList.get( i ) ) );
            // User-defined entries, whether "Y", "B" or "S", are kept even when the source no
            // longer mentions them.
            if( ( String ) ht.get( "userdefined" ) != null ) {
                mergedList.add( ht );
            } else {
                String level = ( String ) ht.get( "level" );
                // A null level makes this lookup match the id at any level.
                if( getParameterListIndexForID( ( String ) ht.get( "id" ), level, newHashList ) >= 0 ) {
                    mergedList.add( ht );
                } else if( !"<MAIN>".equals( level ) ) {
                    if( getParameterListIndexForID( level, newHashList ) >= 0 ) {
                        mergedList.add( ht );
                    }
                }
            }
        }

        // New entries are appended in parse order unless an entry with the same id and level is
        // already in the merged list.
        for( int i = 0; i < newHashList.size( ); i++ ) {
            Hashtable ht = new Hashtable( ( ( Hashtable ) newHashList.get( i ) ) );
            if( getParameterListIndexForID( ( String ) ht.get( "id" ), ( String ) ht.get( "level" ), mergedList ) < 0 ) {
                mergedList.add( ht );
            }
        }

        if( isDebugOn ) {
            for( int i = 0; i < ( mergedList == null ? 0 : mergedList.size( ) ); i++ ) {
                Hashtable h = ( Hashtable ) mergedList.get( i );
                logger.debug( "mergedList i=" + i + ", id=" + ( String ) h.get( "id" ) + ", level="
                        + ( String ) h.get( "level" ) + ", dominant=" + ( String ) h.get( "dominant" ) );
            }
        }

        logger.debug( "<< ParameterDefinitionTable: mergeParmLists" );

        return mergedList;
    }

    public JTable getTable( ) {
        return this.parmsTable;
    }

    /**
     * Scan the source and rebuild the parameters lists, merging them with the
     * existing parameters.
     * 
     * @param sourceInfo
     *            An instance of a SourceInfo object that has the latest source
     *            for the job being edited.
     */
    public void initializeTable( final SourceInfo sourceInfo ) {
        // Delegates with displayMsgs set to true, so precedence and order problems are shown to
        // the user.
        this.initializeTable( sourceInfo, true );
    }

     /**
     * Scan the source and rebuild the parameters lists, merging them with the
     * existing parameters.
     * 
     * @param sourceInfo
     *            An instance of a SourceInfo object that has the latest source
     *            for the job being edited.
     * @param displayMsgs
     *            A flag to indicate if messages should be displayed to the user.
     */
    public void initializeTable( final SourceInfo sourceInfo, final boolean displayMsgs ) {
        logger.debug( ">> ParameterDefinitionTable: initializeTable (SourceInfo)" );
        List htaList = new ArrayList( );

        // When parameters are set to be ignored, the parser is skipped and each user macro name
        // becomes a TEXT entry at level <MAIN> with resolution INTERNAL, which the table then
        // draws black and won't let the user edit.
        if( ProcessEditorPanel.getIgnoreParameters( ).equalsIgnoreCase( "true" ) ) {
            String[ ][ ] macros = sourceInfo.getUserMacroVarNames( );
            for( int i = 0; i < ( macros == null ? 0 : macros.length ); i++ ) {
                Hashtable ht = getNewParameterDefinitionForType( "TEXT" );
                // Only the first element of each macro pair is used, as the id.
                ht.put( "id", macros[ i ][ 0 ] );
                ht.put( "resolution", "INTERNAL" );
                ht.put( "level", "<MAIN>" );
                htaList.add( ht );
            }
        } else {
            SASCodeParser parser = this.pacmanController.getParser( );
            // Each parsed entry carries a type plus its attributes.
            Hashtable[ ] parms = parser.getParameters( sourceInfo );

            for( int i = 0; i < ( parms == null ? 0 : parms.length ); i++ ) {
                String type = ( String ) parms[ i ].get( "type" );
                // Starts from a copy of the type's defaults and overlays every parsed attribute
                // except type, so the type value comes from the defaults copy and defaults fill
                // whatever the parser didn't supply.
                Hashtable ht = getNewParameterDefinitionForType( type );

                for( Iterator iter = parms[ i ].keySet( ).iterator( ); iter.hasNext( ); ) {
                    String attr = ( String ) iter.next( );
                    if( !"type".equalsIgnoreCase( attr ) ) {
                        Object value = parms[ i ].get( attr );
                        ht.put( attr, value );
                    }
                }
                htaList.add( ht );
            }
        }

        // Merges with every existing parameter instance the controller reports, which keeps user
        // edits across a re-parse.
        List x = mergeParmLists( htaList, this.pacmanController.getAllParametersInstances( ) );

        if( x != null && x.size( ) > 0 ) {
            // setPrecedence works on the merged entries as an array; its messages are shown only
            // when displayMsgs is set and the most serious message type is at least 1.
            CodedMessage[ ] msgs = sourceInfo.setPrecedence( ( Hashtable[ ] ) x.toArray( new Hashtable[ x.size( ) ] ) );
            if( displayMsgs && CodedMessageHelper.getMostSeriousType( msgs ) >= 1 ) {
                CodedMessageHelper.showMessageDialog( null, RB.getStringResource( MAIN_RESOURCE_TAG, "newFileStatus.txt" ),
                        msgs );
            }

            // An order check needs at least two entries; its returned list replaces x, so any
            // reordering it makes becomes the new parameter order.
            if( x.size() > 1 ) {
                CodedMessageReturnValue cmrv = sourceInfo.checkParmOrder( x, true );
                if(displayMsgs) {
                    msgs = cmrv.getCodedMessages( );
                    if(msgs != null && msgs.length > 0) {
                        CodedMessageHelper.showMessageDialog( null, RB.getStringResource( MAIN_RESOURCE_TAG, "newFileStatus.txt" ),
                                msgs );
                    }                    
                }
                x = (List)cmrv.getReturnValues( );
            }
        }

        // Installed even when empty, so a source with no parameters clears the table.
        this.pacmanController.setCurrentParameterList( x );

        // Rebuilds the model and columns from the list just installed.
        initializeTable( );
        logger.debug( "<< ParameterDefinitionTable: initializeTable (SourceInfo)" );
    }

    /**
     * Initialize the table with a Hashtable array.
     * 
     * @param parms
     *            The parameters to be defined.
     */
    public void initializeTable( final Hashtable[ ] parms ) {
        logger.debug( ">> ParameterDefinitionTable: initializeTable (Hashtable[])" );
        // Same defaults-plus-attributes overlay as the parser branch above, but with no merge,
        // precedence or order check; a null array gives an empty list.
        List htaList = new ArrayList( );

        for( int i = 0; i < ( parms == null ? 0 : parms.length ); i++ ) {
            String type = ( String ) parms[ i ].get( "type" );
            Hashtable ht = getNewParameterDefinitionForType( type );

            for( Iterator iter = parms[ i ].keySet( ).iterator( ); iter.hasNext( ); ) {
                String attr = ( String ) iter.next( );
                if( !"type".equalsIgnoreCase( attr ) ) {
                    Object value = parms[ i ].get( attr );
                    ht.put( attr, value );
                }
            }
            htaList.add( ht );
        }

        this.pacmanController.setCurrentParameterList( htaList );

        initializeTable( );
        logger.debug( "<< ParameterDefinitionTable: initializeTable (Hashtable[])" );
    }

    /**
     * Builds the current table from the list of current parameters.
     */
    @SuppressWarnings( "serial" )
    private void initializeTable( ) {
        logger.debug( ">> ParameterDefinitionTable: initializeTable (no args)" );
        // A fresh model each time; its constructor rebuilds filteredIndexList from the current
        // list and filters.
        this.parmsTableModel = new ParameterTableModel( );
        // setModel recreates the columns (autoCreateColumnsFromModel is on by default), discarding
        // any earlier renderers and editors, which is why all of them are reattached below on
        // every call.
        this.parmsTable.setModel( this.parmsTableModel );

        // Column 0 is the # column in both layouts.
        TableColumn c = this.parmsTable.getColumnModel( ).getColumn( 0 );
        DefaultTableCellRenderer myRend = new DefaultTableCellRenderer( ) {
            public Component getTableCellRendererComponent( final JTable table, final Object value,
                    final boolean isSelected, final boolean hasFocus, final int row, final int column ) {
                // Translates the view row into its parameterList index, since the row may be
                // filtered.
                int rowIndex = ParameterDefinitionTable.this.filteredIndexList.get( row ) != null ?
                                ( ( Integer ) ParameterDefinitionTable.this.filteredIndexList.get( row ) ).intValue( ) : row;

                Component ret = super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column );
                String linkID = ( String ) ( ( Hashtable ) ParameterDefinitionTable.this.pacmanController.parameterList
                        .get( rowIndex ) ).get( "link" );
                String parmType = ( String ) ( ( Hashtable ) ParameterDefinitionTable.this.pacmanController.parameterList
                        .get( rowIndex ) ).get( "type" );
                String resolution = ( String ) ( ( Hashtable ) ParameterDefinitionTable.this.pacmanController.parameterList
                        .get( rowIndex ) ).get( "resolution" );
                String level = ( String ) ( ( Hashtable ) ParameterDefinitionTable.this.pacmanController.parameterList
                        .get( rowIndex ) ).get( "level" );
                // Colour rules apply in order: a non-INPUT entry is black on white; otherwise a
                // linked entry is green or red; otherwise an OUTFILE without a filetype is orange;
                // otherwise an unselected row is light grey. Any entry whose level is not <MAIN>
                // is then repainted grey with white text.
                if( !"INPUT".equalsIgnoreCase( resolution ) ) {
                    // Ignored macros are displayed in black
                    ret.setBackground( Color.BLACK );
                    ret.setForeground( Color.WHITE );
                } else if( linkID != null ) {
                    // Need to make sure the top-level parent
                    // controller exists
                    if( ParameterDefinitionTable.this.getParameterListIndexForID( linkID,
                            ParameterDefinitionTable.this.pacmanController.parameterList ) >= 0
                            && ( !"GROUPVAR".equalsIgnoreCase( parmType ) || ( ( Hashtable ) ParameterDefinitionTable.this.pacmanController.parameterList
                                    .get( rowIndex ) ).containsKey( "sourcevariable" ) ) ) {
                        ret.setBackground( Color.GREEN );
                        ret.setForeground( Color.BLACK );
                    } else {
                        ret.setBackground( Color.RED );
                        ret.setForeground( Color.BLACK );
                    }
                } else if( "OUTFILE".equalsIgnoreCase( parmType ) && !( ( ( Hashtable ) ParameterDefinitionTable.this.pacmanController.parameterList
                        .get( rowIndex ) ).containsKey( "filetype" ) ) ) {
                    ret.setBackground( Color.ORANGE );
                    ret.setForeground( Color.BLACK );
                } else if( !isSelected ) {
                    ret.setBackground( Color.lightGray );
                    ret.setForeground( Color.BLACK );
                }

                // Process children are always grey, even over the black, red or green set above,
                // since this check runs last.
                if( !"<MAIN>".equalsIgnoreCase( level ) ) {
                    ret.setBackground( Color.GRAY );
                    ret.setForeground( Color.WHITE );
                }

                return ret;
            }
        };
        myRend.setHorizontalAlignment( DefaultTableCellRenderer.CENTER );
        // About wide enough for a row number; with auto-resize off this width is kept.
        c.setPreferredWidth( 20 );
        c.setCellRenderer( myRend );

        // The Type column is view column 2 without the Process ID column and 3 with it; the model
        // maps both to index 3.
        c = this.parmsTable.getColumnModel( ).getColumn( 2 + ( this.multiProcsEnabled ? 1 : 0 ) );
        // The combo's values are definition Hashtables, so setValueAt for Type receives a
        // Hashtable and reads its type key.
        c.setCellEditor( new DefaultCellEditor( this.cboTypes ) );
        myRend = new DefaultTableCellRenderer( ) {
            public Component getTableCellRendererComponent( final JTable table, final Object value,
                    final boolean isSelected, final boolean hasFocus, final int row, final int column ) {

                Object ret = value;
                // getValueAt returns the type's definition Hashtable, so the renderer shows its
                // label.
                if( value instanceof Hashtable ) {
                    ret = ( ( Hashtable ) value ).get( "label" );
                }

                return super.getTableCellRendererComponent( table, ret, isSelected, hasFocus, row, column );
            }
        };
        c.setCellRenderer( myRend );
        c.setPreferredWidth( 120 );

        // The Enabled column; the same checkbox editor and renderer are reused for Required below.
        c = this.parmsTable.getColumnModel( ).getColumn( 4 + ( this.multiProcsEnabled ? 1 : 0 ) );
        final JCheckBox cb = new JCheckBox( );
        cb.setHorizontalAlignment( DefaultTableCellRenderer.CENTER );
        c.setCellEditor( new DefaultCellEditor( cb ) );
        myRend = new DefaultTableCellRenderer( ) {
            public Component getTableCellRendererComponent( final JTable table, final Object value, final boolean isSelected,
                    final boolean hasFocus, final int row, final int column ) {
                
                int rowIndex = ParameterDefinitionTable.this.filteredIndexList.get( row ) != null ?
                        ( ( Integer ) ParameterDefinitionTable.this.filteredIndexList.get( row ) ).intValue( ) : row;

                Component def = super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column );
                Color foreg = def.getForeground( );
                Color backg = def.getBackground( );

                // A new checkbox per paint keeps state from leaking between cells; the cast
                // requires the Boolean values that getValueAt supplies for these columns.
                JCheckBox cb = new JCheckBox( "", ( ( Boolean ) value ).booleanValue( ) );
                cb.setForeground( foreg );
                cb.setBackground( backg );
                cb.setHorizontalAlignment( DefaultTableCellRenderer.CENTER );
                boolean enable = true;

                // A type whose defaults mark protect as "Y" is drawn disabled and unchecked
                // whatever value is stored; a type without defaults stays enabled.
                Hashtable defaults = ParameterDefinitionTable.this.pacmanController.getParameterDefaults( ( String ) ( ( Hashtable ) ParameterDefinitionTable.this.pacmanController.parameterList
                        .get( rowIndex ) ).get( "type" ) );
                if( defaults != null ) {
                    enable = !"Y".equalsIgnoreCase( ( String ) defaults.get( "protect" ) );
                }

                if( enable ) {
                    cb.setEnabled( true );
                } else {
                    cb.setEnabled( false );
                    cb.setSelected( false );
                }
                // setActions runs on each paint of these cells, so action states and labels are
                // recomputed whenever the column repaints.
                ParameterDefinitionTable.this.setActions( );
                return cb;
            }
        };
        c.setCellRenderer( myRend );
        c.setPreferredWidth( 60 );

        c = this.parmsTable.getColumnModel( ).getColumn( 5 + ( this.multiProcsEnabled ? 1 : 0 ) );
        // Required shares the checkbox editor and renderer built for Enabled.
        c.setCellEditor( new DefaultCellEditor( cb ) );
        c.setCellRenderer( myRend );

        c.setPreferredWidth( 60 );

        // The Default column; its text-field editor is shared with the Tabname column.
        c = this.parmsTable.getColumnModel( ).getColumn( 6 + ( this.multiProcsEnabled ? 1 : 0 ) );
        JTextField tf = new JTextField( );
        c.setCellEditor( new DefaultCellEditor( tf ) );
        myRend = new DefaultTableCellRenderer( ) {
            public Component getTableCellRendererComponent( final JTable table, final Object value, final boolean isSelected,
                    final boolean hasFocus, final int row, final int column ) {

                int rowIndex = ParameterDefinitionTable.this.filteredIndexList.get( row ) != null ?
                        ( ( Integer ) ParameterDefinitionTable.this.filteredIndexList.get( row ) ).intValue( ) : row;

                Hashtable currentParameters = ( Hashtable ) ParameterDefinitionTable.this.pacmanController.parameterList
                        .get( rowIndex );
                // When the entry's masking attribute is "B" in any case, a fixed placeholder is
                // drawn in place of the default value; the stored value is left unchanged.
                boolean obfuscate = false;

                if( currentParameters != null ) {
                    String obfuscValue = ( String ) currentParameters.get( "obfuscate" );
                    if( obfuscValue != null && ( obfuscValue.equalsIgnoreCase( "B" ) ) ) {
                        obfuscate = true;
                    }
                }

                Object ret = value;
                // A Hashtable value would be shown by its tabname key; otherwise the value is
                // drawn as given.
                if( value instanceof Hashtable ) {
                    ret = ( ( Hashtable ) value ).get( "tabname" );
                }

                if( obfuscate ) {
                    return super.getTableCellRendererComponent( table, "<obfuscated>", isSelected, hasFocus, row, column );
                }
                return super.getTableCellRendererComponent( table, ret, isSelected, hasFocus, row, column );
            }
        };

        c.setCellRenderer( myRend );
        c.setPreferredWidth( 300 );

        // The Tabname column, which is the last column in both layouts.
        c = this.parmsTable.getColumnModel( ).getColumn( 7 + ( this.multiProcsEnabled ? 1 : 0 ) );
        c.setCellEditor( new DefaultCellEditor( tf ) );
        myRend = new DefaultTableCellRenderer( ) {
            public Component getTableCellRendererComponent( final JTable table, final Object value,
                    final boolean isSelected, final boolean hasFocus, final int row, final int column ) {

                int rowIndex = ParameterDefinitionTable.this.filteredIndexList.get( row ) != null ?
                        ( ( Integer ) ParameterDefinitionTable.this.filteredIndexList.get( row ) ).intValue( ) : row;

                Object ret = value;
                if( value instanceof Hashtable ) {
                    ret = ( ( Hashtable ) value ).get( "tabname" );
                }

                return super.getTableCellRendererComponent( table, ret, isSelected, hasFocus, row, column );
            }

        };
        
        c.setCellRenderer( myRend );
        c.setPreferredWidth( 120 );
        // Selections referred to rows of the replaced model, so they are cleared.
        this.parmsTable.clearSelection( );
        logger.debug( "<< ParameterDefinitionTable: initializeTable (no args)" );
    }

    /**
     * Turns on/off a filter to only show parameters of an output type.
     * 
     * @param newVal
     *            Set to true, if you want to see ONLY output type parameters.
     *            Set to false if you want all parameters.
     */
    public void setShowOutputTypesOnly( final boolean newVal ) {
        // Rebuilding the model rebuilds filteredIndexList under the new filter; the selection is
        // cleared as a side effect.
        this.showOutputTypesOnly = newVal;
        this.initializeTable( );
    }

    private boolean isOutputType( String type ) {
        // Exactly six types count as output, compared case-insensitively; a null type is not an
        // output type.
        return ( "outtable".equalsIgnoreCase( type ) ) || ( "outfile".equalsIgnoreCase( type ) )
                || ( "outcatalog".equalsIgnoreCase( type ) ) || ( "pgmfile".equalsIgnoreCase( type ) )
                || ( "logfile".equalsIgnoreCase( type ) ) || ( "lstfile".equalsIgnoreCase( type ) );
    }

    /**
     * Build an index of all items to display.
     */
    private void buildFilteredIndex( ) {
        // A new list on every call; with no controller or no list it stays empty and the table
        // shows no rows.
        filteredIndexList = new ArrayList( );
        if( ( this.pacmanController == null ) || ( this.pacmanController.parameterList == null ) )
            return;

        for( int i = 0; i < this.pacmanController.parameterList.size( ); i++ ) {
            Hashtable parm = ( Hashtable ) this.pacmanController.parameterList.get( i );
            String parmType = ( String ) parm.get( "type" );

            String resolution = ( String ) parm.get( "resolution" );
            // The added flag prevents duplicates when both filters are on and an entry is both
            // INPUT and an output type.
            boolean added = false;
            // For list [T INPUT TEXT, O INTERNAL OUTFILE, X INTERNAL TEXT], used-only gives [0],
            // output-only gives [1], both together give [0, 1], and no filter gives [0, 1, 2].
            if( this.showUsedParametersOnly && ( "INPUT".equalsIgnoreCase( resolution ) ) ) {
                filteredIndexList.add( new Integer( i ) );
                added = true;
            }
            if( !added && this.showOutputTypesOnly && ( isOutputType( parmType ) ) ) {
                filteredIndexList.add( new Integer( i ) );
            }
            if( !this.showUsedParametersOnly && !this.showOutputTypesOnly ) {
                filteredIndexList.add( new Integer( i ) );
            }
        }
    }

    /**
     * Recomputes every action's enabled state and several labels; it is called after selection
     * changes, after popup selection, and while checkbox cells are painted.
     */
    private void setActions( ) {
        this.rowAddUserMacroAction.setEnabled( true );
        this.rowAddBasePathMacroAction.setEnabled( true );
        // Each system parameter can be added only while no entry with its id exists.
        for( Iterator i = this.systemParamActions.keySet( ).iterator( ); i.hasNext( ); ) {
            String id = ( String ) i.next( );
            Action action = ( Action ) this.systemParamActions.get( id );
            if( getParameterListIndexForID( id, this.pacmanController.parameterList ) < 0 ) {
                action.setEnabled( true );
            } else {
                action.setEnabled( false );
            }
        }

        // Under a filter, view rows don't match list indices, so every editing action is turned
        // off; only the per-type Add actions keep the state set above.
        if( this.showUsedParametersOnly || this.showOutputTypesOnly ) {
            // No editing while a filter is active
            this.attrCustomizeAction.setEnabled( false );
            this.tabMenu.setEnabled( false );
            this.rowAddUserMacroAction.setEnabled( false );
            this.rowAddBasePathMacroAction.setEnabled( false );

            this.rowsUpAction.setEnabled( false );
            this.rowsDownAction.setEnabled( false );
            this.rowsRemoveAction.setEnabled( false );
            this.rowsEnableAction.setEnabled( false );
            this.rowsRequireAction.setEnabled( false );
            this.rowsResolveMacroAction.setEnabled( false );
            return;
        }

        // Row actions need a selection.
        if( this.parmsTable.getSelectedRowCount( ) == 0 ) {
            // Items are only enabled if a row is selected
            this.attrCustomizeAction.setEnabled( false );
            this.tabMenu.setEnabled( false );
            this.rowsUpAction.setEnabled( false );
            this.rowsDownAction.setEnabled( false );
            this.rowsRemoveAction.setEnabled( false );
            this.rowsEnableAction.setEnabled( false );
            this.rowsRequireAction.setEnabled( false );
            this.rowsResolveMacroAction.setEnabled( false );
            return;
        } else {
            int[ ] selRows = this.parmsTable.getSelectedRows( );

            this.attrCustomizeAction.setEnabled( true );
            // Reset here because a previous multi-row output selection may have renamed it to Set
            // Default Location....
            this.attrCustomizeAction.putValue( Action.NAME, "Customize..." );
            this.rowsUpAction.setEnabled( true );
            this.rowsDownAction.setEnabled( true );

            this.rowsResolveMacroAction.setEnabled( true );

            // Only user-defined parameters can be removed
            int rowIndex = ParameterDefinitionTable.this.filteredIndexList.get( selRows[0] ) != null ? 
                    ( ( Integer ) ParameterDefinitionTable.this.filteredIndexList.get( selRows[0] ) ).intValue( )
                    : selRows[ 0 ];
            
            // Entries the user or a menu action added (any non-null userdefined) can be removed;
            // parsed entries cannot.
            if( ( String ) ( ( Hashtable ) this.pacmanController.parameterList.get( rowIndex ) )
                    .get( "userdefined" ) != null ) {
                this.rowsRemoveAction.setEnabled( true );
            } else {
                this.rowsRemoveAction.setEnabled( false );
            }

            // System parameters cannot be ignored
            if( "S".equalsIgnoreCase( ( String ) ( ( Hashtable ) this.pacmanController.parameterList
                    .get( rowIndex ) ).get( "userdefined" ) ) ) {
                this.rowsResolveMacroAction.setEnabled( false );
            } else {
                this.rowsResolveMacroAction.setEnabled( true );
            }
            
            // An INPUT row offers Ignore Macro and the tab menu; any other resolution offers
            // Resolve Macro and disables customizing and tab changes.
            if( "INPUT".equalsIgnoreCase( ( String ) ( ( Hashtable ) this.pacmanController.parameterList.get( rowIndex ) )
                          .get( "resolution" ) )) {
                this.rowsResolveMacroAction.putValue( Action.NAME, "Ignore Macro" );
                this.tabMenu.setEnabled( true );
            } else {
                this.rowsResolveMacroAction.putValue( Action.NAME, "Resolve Macro" );
                this.attrCustomizeAction.setEnabled( false );
                this.tabMenu.setEnabled( false );
            }

            // Action names follow the state of the first selected row
            if( ( ( Boolean ) this.parmsTableModel.getValueAt( selRows[ 0 ], 4
                    + ( this.multiProcsEnabled ? 1 : 0 ) ) ).booleanValue( ) ) {
                this.rowsEnableAction.putValue( Action.NAME, "Disable" );
            } else {
                this.rowsEnableAction.putValue( Action.NAME, "Enable" );
            }

            if( ( ( Boolean ) this.parmsTableModel.getValueAt( selRows[ 0 ], 5
                    + ( this.multiProcsEnabled ? 1 : 0 ) ) ).booleanValue( ) ) {
                this.rowsRequireAction.putValue( Action.NAME, "Not Required" );
            } else {
                this.rowsRequireAction.putValue( Action.NAME, "Required" );
            }

            // Enable/Require are only available if the first selected row's cells are editable
            this.rowsEnableAction.setEnabled( this.parmsTableModel.isCellEditable( selRows[ 0 ], 4
                    + ( this.multiProcsEnabled ? 1 : 0 ) ) );
            this.rowsRequireAction.setEnabled( this.parmsTableModel.isCellEditable( selRows[ 0 ], 5
                    + ( this.multiProcsEnabled ? 1 : 0 ) ) );
        }

        // For several rows: if all are output types, Customize becomes Set Default Location...;
        // otherwise it stays Customize... and is enabled only when
        // selectedParmsBelongsToInputProcess accepts the selection. For example, two OUTFILE rows
        // get Set Default Location..., while an OUTFILE plus a TEXT row falls to the process
        // check.
        if( this.parmsTable.getSelectedRowCount( ) > 1 ) {
            // With multiple output parameters selected, "Customize..." sets their
            // default location; otherwise it is only available for an input
            // process and its children.
            int[ ] selRows = this.parmsTable.getSelectedRows( );

            boolean allOutputSelected = true;
            for( int i = 0; i < selRows.length; i++ ) {
                // Each selected view row is mapped to its list index before its type is checked.
                int rowIndex = ParameterDefinitionTable.this.filteredIndexList.get( selRows[i] ) != null ?
                                ( ( Integer ) ParameterDefinitionTable.this.filteredIndexList.get( selRows[i] ) ).intValue( )
                        : selRows[ i ];
                if( !isOutputType( ( String ) ( ( Hashtable ) this.pacmanController.parameterList.get( rowIndex ) )
                        .get( "type" ) ) ) {
                    allOutputSelected = false;
                    break;
                }
            }
            if( allOutputSelected ) {
                attrCustomizeAction.setEnabled( true );
                attrCustomizeAction.putValue( Action.NAME, "Set Default Location..." );
            } else {
                if(selectedParmsBelongsToInputProcess())
                    attrCustomizeAction.setEnabled( true );
                else
                    attrCustomizeAction.setEnabled( false );
                attrCustomizeAction.putValue( Action.NAME, "Customize..." );
            }
        }
    }

    /**
     * Builds a new entry from a copy of the type's defaults; the type must have defaults, because
     * the Hashtable copy constructor throws NullPointerException on null.
     */
    private Hashtable getNewParameterDefinitionForType( final String type ) {
        Hashtable ht = new Hashtable( this.pacmanController.getParameterDefaults( type ) );
        // Class names stay only in the type defaults; getValueAt reads class_client from there
        // when rendering the Default column.
        ht.remove( "class_server" );
        ht.remove( "class_client" );
        // A link key taken from the defaults is reset to an empty string, so a new entry starts
        // unlinked.
        if( ht.get( "link" ) != null ) {
            ht.put( "link", "" );
        }
        return ht;
    }

    /**
     * Finds the index (from the given parameters list) for a given ID.
     * 
     * @param id
     *            The ID to search for.
     * @param inList
     *            The parameters list to search.
     * @return The index (from the given parameters list). -1 is returned if
     *         the ID does not exists.
     */
    private int getParameterListIndexForID( final String id, List inList ) {
        // A null level makes the search ignore levels and return the first entry with the id.
        return getParameterListIndexForID( id, null, inList );
    }

    private int getParameterListIndexForID( final String id, final String level, List inList ) {
        // A null or blank id never matches, so entries without a link, depends or base value are
        // never located.
        if( id == null || id.trim( ).length( ) == 0 )
            return -1;
        for( int i = 0; i < inList.size( ); i++ ) {
            Hashtable ht = ( Hashtable ) inList.get( i );
            // Both id and level are compared case-insensitively, and the first match wins.
            if( id.equalsIgnoreCase( ( String ) ht.get( "id" ) ) ) {
                if( level == null || level.equalsIgnoreCase( ( String ) ht.get( "level" ) ) ) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Returns, as Integers in list order, the parameterList indices of entries whose level equals
     * the given process id in any case; every entry must have a non-null level, since
     * equalsIgnoreCase is called on it.
     */
    private List getInputProcessParameters( String inputProcessParameterName ) {
        int parmListSize = this.pacmanController.parameterList.size( );

        List inputProcessParmsList = new ArrayList( );

        for( int i = 0; i < parmListSize; i++ ) {
            String level = ( String ) ( ( Hashtable ) this.pacmanController.parameterList.get( i ) ).get( "level" );
            if( level.equalsIgnoreCase( inputProcessParameterName ) ) {
                inputProcessParmsList.add( new Integer( i ) );
            }
        }
        return inputProcessParmsList;
    }

    /**
     * Returns the process an entry belongs to: its own id for an INPROCESS entry, its level for a
     * child, or an empty string for an ordinary <MAIN> entry. For example, an INPROCESS entry P at
     * <MAIN> gives "P", and a TEXT entry at level P also gives "P".
     */
    private String indexBelongsToInputProcess( int index ) {
        String inputProcessID = "";
        String id = ( String ) ( ( Hashtable ) ParameterDefinitionTable.this.pacmanController.parameterList.get( index ) )
                .get( "id" );
        String type = ( String ) ( ( Hashtable ) ParameterDefinitionTable.this.pacmanController.parameterList.get( index ) )
                .get( "type" );
        String level = ( String ) ( ( Hashtable ) ParameterDefinitionTable.this.pacmanController.parameterList.get( index ) )
                .get( "level" );
        if( "INPROCESS".equalsIgnoreCase( type ) || !"<MAIN>".equalsIgnoreCase( level ) ) {
            // The current row is an imput process or is a child of the input
            // process
            if( "INPROCESS".equalsIgnoreCase( type ) ) {
                inputProcessID = id;
            }
            // The level check runs second, so an entry that is both INPROCESS and a child reports
            // its level.
            if( !"<MAIN>".equalsIgnoreCase( level ) ) {
                inputProcessID = level;
            }
        }
        return inputProcessID;
    }

    private boolean selectedParmsBelongsToInputProcess( ) {
        boolean isInputProcess = false;

        // Selected view rows are used directly as list indices; this is called only from
        // setActions and the customize action, which are disabled under a filter, where view and
        // list indices coincide.
        int[ ] selRows = ParameterDefinitionTable.this.parmsTable.getSelectedRows( );
        String type = ( String ) ( ( Hashtable ) ParameterDefinitionTable.this.pacmanController.parameterList
                .get( selRows[ 0 ] ) ).get( "type" );
        // True only when the first selected row is an INPROCESS entry; a single selected process
        // row stays false because the loop doesn't run.
        if( "INPROCESS".equalsIgnoreCase( type ) ) {
            // The current row is a process
            String processID = ( String ) ( ( Hashtable ) ParameterDefinitionTable.this.pacmanController.parameterList
                    .get( selRows[ 0 ] ) ).get( "id" );
            // Each iteration overwrites the result, so only the last selected row decides it; for
            // the rows [P, child of P, Q] the answer is false.
            for( int i = 1; i < selRows.length; i++ ) {
                int rowIndex = selRows[ i ];
                String level = ( String ) ( ( Hashtable ) ParameterDefinitionTable.this.pacmanController.parameterList
                        .get( rowIndex ) ).get( "level" );
                if( processID.equalsIgnoreCase( level ) ) {
                    // current row is a child of the selected parent
                    isInputProcess = true;
                } else {
                    // current row is NOT a child of the selected parent
                    isInputProcess = false;
                }
            }
        }
        return isInputProcess;

    }

    /**
     * True when the next entry is back at <MAIN> or the index is the last in the list; it does not
     * check the level of the entry at index itself.
     */
    private boolean isLastIndexOfInputProcess( int index ) {
        boolean isLastIndex = false;
        int nextIndex = index + 1;

        if( nextIndex < ParameterDefinitionTable.this.pacmanController.parameterList.size( ) ) {
            String nextLevel = ( String ) ( ( Hashtable ) ParameterDefinitionTable.this.pacmanController.parameterList
                    .get( nextIndex ) ).get( "level" );
            if( "<MAIN>".equalsIgnoreCase( nextLevel ) ) {
                // The current level belongs to the <MAIN>
                isLastIndex = true;
            }

        } else {
            // Reached the end of the parameter list
            isLastIndex = true;
        }
        return isLastIndex;
    }

    private void setEditorTitleDirty( ) {
        // The marker is added only when the title doesn't already contain an asterisk.
        if(this.pep.getTitle( ).indexOf( "*" ) == -1 )
            this.pep.setTitleDirty( true );
    }

    /**
     * Adds the view row showing the given parameterList index to the selection, if it is shown.
     */
    private void selectListIndex( int listIndex ) {
        // A list index of -1, or one hidden by the filter, has no view row, so the selection is
        // left unchanged.
        int viewRow = this.filteredIndexList.indexOf( new Integer( listIndex ) );
        if( viewRow >= 0 )
            this.parmsTable.addRowSelectionInterval( viewRow, viewRow );
    }

    /**
     * setActions disables this action under a filter; with no filter filteredIndexList is the
     * identity, so the action uses view rows directly as parameterList indices.
     */
    private RowsUpAction rowsUpAction = new RowsUpAction( );

    @SuppressWarnings( "unused" )
    private class RowsUpAction extends AbstractAction {
        public RowsUpAction( ) {
            super( "Up" );
        }

        public void actionPerformed( ActionEvent e ) {
            int[ ] selRows = ParameterDefinitionTable.this.parmsTable.getSelectedRows( );
            // Clearing first lets each row be re-added at its new position below, so the moved
            // rows stay selected.
            ParameterDefinitionTable.this.parmsTable.clearSelection( );
            int numSelections = selRows.length;
            // Ascending order means a row moved up never lands on a row that still has to be
            // processed.
            for( int i = 0; i < numSelections; i++ ) {
                int destRow = selRows[ i ] - 1;

                String linkID = ( String ) ( ( Hashtable ) ParameterDefinitionTable.this.pacmanController.parameterList
                        .get( selRows[ i ] ) ).get( "link" );
                String dependsId = ( String ) ( ( Hashtable ) ParameterDefinitionTable.this.pacmanController.parameterList
                        .get( selRows[ i ] ) ).get( "dependsid" );
                String basepathID = ( String ) ( ( Hashtable ) ParameterDefinitionTable.this.pacmanController.parameterList
                        .get( selRows[ i ] ) ).get( "base" );

                // The level of the entry just above, or null at the top, where nothing moves.
                String level = destRow >= 0 ? ( String ) ( ( Hashtable ) ParameterDefinitionTable.this.pacmanController.parameterList
                        .get( destRow ) ).get( "level" ) : null;

                // Skips upward over process children until it reaches a <MAIN> entry, normally the
                // INPROCESS parent, so a row jumps a whole process block. For example, in [A, P,
                // c1@P, c2@P, B], moving B starts at 3 and stops at 1, giving [A, B, P, c1@P,
                // c2@P].
                while( destRow >= 0
                        && !"".equalsIgnoreCase( ParameterDefinitionTable.this.indexBelongsToInputProcess( destRow ) )
                        && !( "<MAIN>".equalsIgnoreCase( level ) ) ) {
                    // Check if item needs to be moved above of input process if
                    // so dont do anything and continue with the same current
                    // item
                    level = ( String ) ( ( Hashtable ) ParameterDefinitionTable.this.pacmanController.parameterList
                            .get( --destRow ) ).get( "level" );
                }

                logger.debug( "Selected item link = " + linkID + " and depends = " + dependsId + " andbase = "
                        + basepathID );
                // The row may not move to or above the entry it links to, depends on or uses as
                // base; a missing target gives index -1, which never blocks.
                if( destRow >= 0
                        && ( linkID == null || destRow > ParameterDefinitionTable.this.getParameterListIndexForID( linkID,
                                ParameterDefinitionTable.this.pacmanController.parameterList ) ) ) {
                    if( dependsId == null
                            || destRow > ParameterDefinitionTable.this.getParameterListIndexForID( dependsId,
                                    ParameterDefinitionTable.this.pacmanController.parameterList ) ) {
                        if( basepathID == null
                                || destRow > ParameterDefinitionTable.this.getParameterListIndexForID( basepathID,
                                        ParameterDefinitionTable.this.pacmanController.parameterList ) ) {
                            Object moveRow = ( ( Object ) ParameterDefinitionTable.this.pacmanController.parameterList
                                    .remove( selRows[ i ] ) );
                            ParameterDefinitionTable.this.pacmanController.parameterList.add( destRow, moveRow );
                            ParameterDefinitionTable.this.pacmanController.setDirty( true );
                            // Reports the span from the new position to the old one as updated,
                            // since the remove plus insert shifted every row between them by one.
                            ParameterDefinitionTable.this.parmsTableModel.fireTableRowsUpdated( destRow, selRows[ i ] );
                        } else {
                            // A blocked move keeps the row where it is, so it is simply
                            // reselected.
                            destRow = selRows[ i ];
                        }
                    } else {
                        destRow = selRows[ i ];
                    }

                } else {
                    destRow = selRows[ i ];
                }
                if( destRow >= 0 )
                    ParameterDefinitionTable.this.parmsTable.addRowSelectionInterval( destRow, destRow );
            }
            ParameterDefinitionTable.this.setEditorTitleDirty( );
        }

    }

    private RowsDownAction rowsDownAction = new RowsDownAction( );

    @SuppressWarnings( "unused" )
    private class RowsDownAction extends AbstractAction {
        public RowsDownAction( ) {
            super( "Down" );
        }

        public void actionPerformed( ActionEvent e ) {
            // The size is unchanged by the moves, since each move removes one entry and inserts it
            // again.
            int parmListSize = ParameterDefinitionTable.this.pacmanController.parameterList.size( );
            int[ ] selRows = ParameterDefinitionTable.this.parmsTable.getSelectedRows( );
            ParameterDefinitionTable.this.parmsTable.clearSelection( );
            // Descending order means a row moved down never lands on a row that still has to be
            // processed.
            for( int i = selRows.length - 1; i >= 0; i-- ) {
                // The loop advances past another process's block to its last row, so the moving
                // row drops below the whole group; it stops at an ordinary row or at a row from
                // the moving row's own process. For example, in [A, P, c1@P, c2@P, B], moving A
                // sets destRow to 3 and gives [P, c1@P, c2@P, A, B].
                int destRow = selRows[ i ] + 1;

                // Make sure you dont down beyond process boundaries
                while( destRow < parmListSize
                        && !"".equalsIgnoreCase( ParameterDefinitionTable.this.indexBelongsToInputProcess( destRow ) )
                        && !ParameterDefinitionTable.this.indexBelongsToInputProcess( destRow ).equalsIgnoreCase(
                                ParameterDefinitionTable.this.indexBelongsToInputProcess( selRows[ i ] ) )
                        && destRow + 1 < parmListSize
                        && ParameterDefinitionTable.this.indexBelongsToInputProcess( destRow ).equalsIgnoreCase(
                                ParameterDefinitionTable.this.indexBelongsToInputProcess( destRow + 1 ) ) ) {
                    destRow++;
                }

                if( destRow < parmListSize ) {
                    String id = ( String ) ( ( Hashtable ) ParameterDefinitionTable.this.pacmanController.parameterList
                            .get( selRows[ i ] ) ).get( "id" );
                    String link = ( String ) ( ( Hashtable ) ParameterDefinitionTable.this.pacmanController.parameterList
                            .get( destRow ) ).get( "link" );
                    String depends = ( String ) ( ( Hashtable ) ParameterDefinitionTable.this.pacmanController.parameterList
                            .get( destRow ) ).get( "dependsid" );
                    String basepathId = ( String ) ( ( Hashtable ) ParameterDefinitionTable.this.pacmanController.parameterList
                            .get( destRow ) ).get( "base" );
                    // The row won't move below an entry that links to it, depends on it or uses it
                    // as base; missing attributes never match, since equalsIgnoreCase(null) is
                    // false.
                    if( !id.equalsIgnoreCase( link ) && !id.equalsIgnoreCase( depends )
                            && !id.equalsIgnoreCase( basepathId ) ) {
                        Object moveRow = ( ( Object ) ParameterDefinitionTable.this.pacmanController.parameterList
                                .remove( selRows[ i ] ) );
                        ParameterDefinitionTable.this.pacmanController.parameterList.add( destRow, moveRow );
                        ParameterDefinitionTable.this.pacmanController.setDirty( true );
                        ParameterDefinitionTable.this.parmsTableModel.fireTableRowsUpdated( destRow, selRows[ i ] );
                    } else {
                        destRow = selRows[ i ]; // making to so that it does not
                                                // move
                    }
                } else {
                    // At the end of the list there is nothing below, so the row stays and is
                    // reselected.
                    destRow = selRows[ i ]; // making to so that it does not
                    // move
                }
                if( destRow < parmListSize )
                    ParameterDefinitionTable.this.parmsTable.addRowSelectionInterval( destRow, destRow );
            }
            ParameterDefinitionTable.this.setEditorTitleDirty( );

        }

    }

    private SelectTabAction selectTabAction = new SelectTabAction( );

    @SuppressWarnings( "unused" )
    private class SelectTabAction extends AbstractAction {
        public SelectTabAction( ) {
            super( "Select Tab" );
        }

        public void actionPerformed( ActionEvent e ) {
            int[ ] selRows = ParameterDefinitionTable.this.parmsTable.getSelectedRows( );

            // Build list of tabnames available.
            String tabname;
            String newTabName;
            Vector tabnameList = new Vector( );

            // Collects the distinct non-null tab names from the first getRowCount() list entries,
            // which is every entry while no filter is on.
            for( int i = 0; i < ParameterDefinitionTable.this.parmsTableModel.getRowCount( ); i++ ) {
                tabname = ( String ) ( ( Hashtable ) ParameterDefinitionTable.this.pacmanController.parameterList.get( i ) )
                        .get( "tabname" );
                if( !tabnameList.contains( tabname ) && tabname != null ) {
                    tabnameList.add( tabname );
                }
            }

            Object[ ] possibilities = tabnameList.toArray( );

            // Offers the existing tab names in a selection dialog with "Parameters" as the initial
            // choice; cancelling returns null and changes nothing.
            newTabName = ( String ) JOptionPane.showInputDialog( null, "Provide new tab name.", "Add Tab",
                    JOptionPane.PLAIN_MESSAGE, null, possibilities, "Parameters" );

            if( newTabName != null && newTabName.length( ) > 0 ) {
                logger.debug( " newTabName is " + newTabName );
                for( int i = 0; i < selRows.length; i++ ) {
                    int rowIndex = ParameterDefinitionTable.this.filteredIndexList.get( selRows[i] ) != null ?
                                    ( ( Integer ) ParameterDefinitionTable.this.filteredIndexList.get( selRows[i] ) ).intValue( )
                            : selRows[ i ];
                    logger.debug( "Item at row " + rowIndex );
                    // Writes through the model's Tabname column, which maps the view row itself;
                    // rowIndex is only logged.
                    ParameterDefinitionTable.this.parmsTableModel.setValueAt( newTabName, selRows[ i ], 7
                            + ( ( ParameterDefinitionTable.this.multiProcsEnabled ) ? 1 : 0 ) );
                }
            }
        }
    }

    private RenameTabAction renameTabAction = new RenameTabAction( );

    @SuppressWarnings( "unused" )
    private class RenameTabAction extends AbstractAction {
        public RenameTabAction( ) {
            super( "Rename Tab" );
        }

        public void actionPerformed( ActionEvent e ) {
            int[ ] selRows = ParameterDefinitionTable.this.parmsTable.getSelectedRows( );

            String newTabName;

            // Unlike Select Tab, this dialog asks for free text, starting empty.
            newTabName = ( String ) JOptionPane.showInputDialog( null, "Provide new tab name.", "Add Tab",
                            JOptionPane.INFORMATION_MESSAGE, null, null, "" );

            // An empty or cancelled answer leaves every tab name unchanged.
            if( newTabName != null && newTabName.length( ) > 0 ) {
                logger.debug( " newTabName is " + newTabName );
                for( int i = 0; i < selRows.length; i++ ) {
                    int rowIndex = ParameterDefinitionTable.this.filteredIndexList.get( selRows[i] ) != null ?
                                    ( ( Integer ) ParameterDefinitionTable.this.filteredIndexList.get( selRows[i] ) ).intValue( )
                            : selRows[ i ];
                    logger.debug( "Item at row " + rowIndex );
                    // Every selected row gets the same tab name and the controller is marked dirty
                    // by the model.
                    ParameterDefinitionTable.this.parmsTableModel.setValueAt( newTabName, selRows[ i ], 7
                            + ( ( ParameterDefinitionTable.this.multiProcsEnabled ) ? 1 : 0 ) );
                }
            }
        }
    }

    private AttrCustomizeAction attrCustomizeAction = new AttrCustomizeAction( );

    @SuppressWarnings( "unused" )
    private class AttrCustomizeAction extends AbstractAction {
        public AttrCustomizeAction( ) {
            super( "Customize..." );
        }

        public void actionPerformed( ActionEvent e ) {
            int[ ] selRows = ParameterDefinitionTable.this.parmsTable.getSelectedRows( );
            
            // A double-click can call this with nothing selected, so an empty selection returns
            // early.
            if(( selRows == null ) || ( selRows.length == 0 )) {
                return;
            }
            
            // Several selected rows that aren't one process group take the default-location path;
            // setActions enables it in that case only when every selected row is an output type.
            if( ( selRows.length != 1 ) && ( !selectedParmsBelongsToInputProcess( ) ) ) {
                SelectorChooserField selectorChooserField = new SelectorChooserField( null, "Default Location:",
                        ParameterDefinitionTable.this.pacmanController.getSelectorController( ) );
                selectorChooserField.setItemsOrContainersMode( 5 );
                selectorChooserField.setPreferredSize( new Dimension( 550, 100 ) );
                // showConfirmDialog returns 0 (OK_OPTION) when the user accepts; any other answer
                // leaves every row unchanged.
                if( 0 == JOptionPane.showConfirmDialog( ParameterDefinitionTable.this, selectorChooserField,
                        "Set Default Location for Output Parameters", JOptionPane.OK_CANCEL_OPTION, -1 ) ) {
                    for( int i = 0; i < selRows.length; i++ ) {
                        int rowIndex = ParameterDefinitionTable.this.filteredIndexList.get( selRows[i] ) != null ?
                                        ( ( Integer ) ParameterDefinitionTable.this.filteredIndexList.get( selRows[i] ) ).intValue( )
                                : selRows[ i ];

                        // Every selected row gets the same destination; a null choice removes its
                        // target attribute instead.
                        FileInfo dest = selectorChooserField.getSelectedFileInfo( );
                        if( dest != null )
                            ( ( Hashtable ) ParameterDefinitionTable.this.pacmanController.parameterList.get( rowIndex ) ).put(
                                    "target", new DestinationInfo( dest, null, null ) );
                        else
                            ( ( Hashtable ) ParameterDefinitionTable.this.pacmanController.parameterList.get( rowIndex ) )
                                    .remove( "target" );
                        ParameterDefinitionTable.this.pacmanController.setDirty( true );
                    }

                }
            } else {
                // Otherwise, whether one row or a process group is selected, only the first
                // selected row is customized.
                int rowIndex = ParameterDefinitionTable.this.filteredIndexList.get( selRows[0] ) != null ?
                                ( ( Integer ) ParameterDefinitionTable.this.filteredIndexList.get( selRows[0] ) ).intValue( )
                        : selRows[ 0 ];

                String resolution = ( String ) ( ( Hashtable ) ParameterDefinitionTable.this.pacmanController.parameterList
                        .get( rowIndex ) ).get( "resolution" );
                String type = ( String ) ( ( Hashtable ) ParameterDefinitionTable.this.pacmanController.parameterList
                        .get( rowIndex ) ).get( "type" );
                String id = ( String ) ( ( Hashtable ) ParameterDefinitionTable.this.pacmanController.parameterList
                        .get( rowIndex ) ).get( "id" );

                // Ignored (non-INPUT) macros can't be customized, matching the disabled menu item.
                if( !"INPUT".equalsIgnoreCase( resolution ) ) {
                    return;
                }

                // The dialog is created once, owned by the table's frame, and reused for later
                // edits.
                if( ParameterDefinitionTable.this.dlgAttrCust == null ) {
                    ParameterDefinitionTable.this.dlgAttrCust = new AttrDialog( JOptionPane
                            .getFrameForComponent( ParameterDefinitionTable.this.parmsTable ) );
                }
                Hashtable currHT = ( Hashtable ) ParameterDefinitionTable.this.pacmanController.parameterList
                        .get( rowIndex );
                // The old link, depends and base ids are kept so changes can be detected after the
                // dialog closes.
                String currLink = ( String ) currHT.get( "link" );
                String currDepends = ( String ) currHT.get( "dependsid" );
                String currBasepath = ( String ) currHT.get( "base" );
                ParameterDefinitionTable.this.dlgAttrCust.setParamInfo( currHT,
                        ParameterDefinitionTable.this.pacmanController );
                ParameterDefinitionTable.this.dlgAttrCust.setLocationRelativeTo( null );
                // showModal returning 0 means the edits were accepted; any other result discards
                // them.
                if( 0 == ParameterDefinitionTable.this.dlgAttrCust.showModal( ) ) {
                    // The dialog's result replaces the entry at the same position, so the position
                    // is still valid for the moves below.
                    Hashtable ht = ParameterDefinitionTable.this.dlgAttrCust.getValues( currHT );
                    ParameterDefinitionTable.this.pacmanController.parameterList.set( rowIndex, ht );
                    ParameterDefinitionTable.this.pacmanController.setDirty( true );

                    String newLink = ( String ) ht.get( "link" );
                    String newDepends = ( String ) ht.get( "dependsid" );
                    String newBasepath = ( String ) ht.get( "base" );
                    
                    // When a new link target sits below this row, the row moves to just after it.
                    // For example, with the row at 2 and its target at 5, destRow is 6: inserting
                    // at 6 and then removing index 2 leaves the target at 4 and the row at 5,
                    // which is destRow - 1.
                    if( newLink != null && ( !newLink.equalsIgnoreCase( currLink ) ) ) {
                        int destRow = ParameterDefinitionTable.this.getParameterListIndexForID( newLink,
                                ParameterDefinitionTable.this.pacmanController.parameterList )
                                + 1;
                        logger.debug( "Item at row " + selRows[ 0 ] + " needs to move to " + destRow );

                        // A target above the row, or a missing target (index -1 gives destRow 0),
                        // needs no move, because the row is already below it.
                        if( rowIndex < destRow ) {
                            Object moveItem = ParameterDefinitionTable.this.pacmanController.parameterList.get( rowIndex );
                            if( destRow < ParameterDefinitionTable.this.pacmanController.parameterList.size( ) )
                                ParameterDefinitionTable.this.pacmanController.parameterList.add( destRow, moveItem );
                            else
                                ParameterDefinitionTable.this.pacmanController.parameterList.add( moveItem );
                            destRow = destRow - 1;
                            ParameterDefinitionTable.this.pacmanController.parameterList.remove( rowIndex );
                            ParameterDefinitionTable.this.parmsTableModel.fireTableRowsUpdated( rowIndex, destRow );
                            ParameterDefinitionTable.this.parmsTable.setRowSelectionInterval( destRow, destRow );
                            // The updated position feeds the depends and base checks, which move
                            // the same row.
                            rowIndex = destRow;
                        } else {
                            ParameterDefinitionTable.this.parmsTableModel
                                    .fireTableRowsUpdated( rowIndex, rowIndex );
                        }
                    } else {
                        ParameterDefinitionTable.this.parmsTableModel.fireTableRowsUpdated( rowIndex, rowIndex );
                    }
                    
                    // Same move rule for a changed depends id, starting from the position left by
                    // the link move.
                    if( newDepends != null && ( !newDepends.equalsIgnoreCase( currDepends ) ) ) {
                        int destRow = ParameterDefinitionTable.this.getParameterListIndexForID( newDepends,
                                ParameterDefinitionTable.this.pacmanController.parameterList )
                                + 1;
                        logger.debug( "Item at row " + selRows[ 0 ] + " needs to move to " + destRow );

                        if( rowIndex < destRow ) {
                            Object moveItem = ParameterDefinitionTable.this.pacmanController.parameterList.get( rowIndex );
                            if( destRow < ParameterDefinitionTable.this.pacmanController.parameterList.size( ) )
                                ParameterDefinitionTable.this.pacmanController.parameterList.add( destRow, moveItem );
                            else
                                ParameterDefinitionTable.this.pacmanController.parameterList.add( moveItem );
                            destRow = destRow - 1;
                            ParameterDefinitionTable.this.pacmanController.parameterList.remove( rowIndex );
                            ParameterDefinitionTable.this.parmsTableModel.fireTableRowsUpdated( rowIndex, destRow );
                            ParameterDefinitionTable.this.parmsTable.setRowSelectionInterval( destRow, destRow );
                            rowIndex = destRow;
                        } else {
                            ParameterDefinitionTable.this.parmsTableModel
                                    .fireTableRowsUpdated( rowIndex, rowIndex );
                        }
                    } else {
                        ParameterDefinitionTable.this.parmsTableModel.fireTableRowsUpdated( rowIndex, rowIndex );
                    }
                   
                    // Same move rule for a changed base path id; as the last check it doesn't need
                    // to update rowIndex.
                    if( newBasepath != null && ( !newBasepath.equalsIgnoreCase( currBasepath ) ) ) {
                        int destRow = ParameterDefinitionTable.this.getParameterListIndexForID( newBasepath,
                                ParameterDefinitionTable.this.pacmanController.parameterList )
                                + 1;
                        logger.debug( "Item at row " + selRows[ 0 ] + " needs to move to " + destRow );

                        if( rowIndex < destRow ) {
                            Object moveItem = ParameterDefinitionTable.this.pacmanController.parameterList.get( rowIndex );
                            if( destRow < ParameterDefinitionTable.this.pacmanController.parameterList.size( ) )
                                ParameterDefinitionTable.this.pacmanController.parameterList.add( destRow, moveItem );
                            else
                                ParameterDefinitionTable.this.pacmanController.parameterList.add( moveItem );
                            destRow = destRow - 1;
                            ParameterDefinitionTable.this.pacmanController.parameterList.remove( rowIndex );
                            ParameterDefinitionTable.this.parmsTableModel.fireTableRowsUpdated( rowIndex, destRow );
                            ParameterDefinitionTable.this.parmsTable.setRowSelectionInterval( destRow, destRow );
                        } else {
                            ParameterDefinitionTable.this.parmsTableModel
                                    .fireTableRowsUpdated( rowIndex, rowIndex );
                        }
                    } else {
                        ParameterDefinitionTable.this.parmsTableModel.fireTableRowsUpdated( rowIndex, rowIndex );
                    }
                    
                    setEditorTitleDirty( );
                    
                    // Customizing an input process can replace the whole parameter list: a
                    // non-empty refreshlist becomes the new list, otherwise the list is set to
                    // null, and the table is rebuilt either way.
                    if( "INPROCESS".equalsIgnoreCase( type ) ) {
                        // Replace the inprocess parms with new ones
                        // and rebuild the parms list.
                        Hashtable[ ] refreshList = ( Hashtable[ ] ) ht.get( "refreshlist" );
                        if( refreshList != null && refreshList.length >= 1 ) {
                            ParameterDefinitionTable.this.pacmanController.setCurrentParameterList( Arrays.asList( ( Hashtable[ ] ) ht
                                    .get( "refreshlist" ) ) );
                        } else
                            ParameterDefinitionTable.this.pacmanController.setCurrentParameterList( ( List ) null );
                        initializeTable( );
                    }
                }
            }
        }
    }

    /**
     * setActions disables this action under a filter, so view rows are valid list indices here.
     */
    private AbstractAction rowsResolveMacroAction = new AbstractAction( "Ignore Macro" ) {
        public void actionPerformed( ActionEvent e ) {
            int[ ] selRows = ParameterDefinitionTable.this.parmsTable.getSelectedRows( );
            ParameterDefinitionTable.this.parmsTable.clearSelection( );

            // Stays INTERNAL when the first selected row is a system parameter, because the toggle
            // is then never computed.
            String resolution = "INTERNAL";
            for( int i = 0; i < selRows.length; i++ ) {
                int rowIndex = ParameterDefinitionTable.this.filteredIndexList.get( selRows[i] ) != null ?
                                ( ( Integer ) ParameterDefinitionTable.this.filteredIndexList.get( selRows[i] ) ).intValue( )
                        : selRows[ i ];

                // A system parameter cannot have the Ignore Macro flag set.
                if( !"S".equalsIgnoreCase( ( String ) ( ( Hashtable ) ParameterDefinitionTable.this.pacmanController.parameterList
                        .get( rowIndex ) ).get( "userdefined" ) ) ) {
                    // The first selected row decides the new value for all rows: INPUT becomes
                    // INTERNAL, and anything else becomes INPUT. For example, selecting rows
                    // resolved as INPUT and INTERNAL makes both INTERNAL.
                    if( i == 0 )
                        resolution = "INPUT"
                                .equalsIgnoreCase( ( String ) ( ( Hashtable ) ParameterDefinitionTable.this.pacmanController.parameterList
                                        .get( rowIndex ) ).get( "resolution" ) ) ? "INTERNAL" : "INPUT";
                    ( ( Hashtable ) ParameterDefinitionTable.this.pacmanController.parameterList.get( rowIndex ) ).put(
                            "resolution", resolution );
                    ParameterDefinitionTable.this.pacmanController.setDirty( true );
                    // Only rows that changed are reselected, so selected system rows drop out of
                    // the selection.
                    ParameterDefinitionTable.this.parmsTable.addRowSelectionInterval( selRows[ i ], selRows[ i ] );
                }
            }
        }
    };

    private AbstractAction rowsEnableAction = new AbstractAction( "Enable" ) {
        public void actionPerformed( ActionEvent e ) {
            Boolean newVal;
            int[ ] selRows = ParameterDefinitionTable.this.parmsTable.getSelectedRows( );
            ParameterDefinitionTable.this.parmsTable.clearSelection( );
            newVal = new Boolean( true );
            for( int i = 0; i < selRows.length; i++ ) {
                // The first selected row's Enabled value is inverted and applied to every selected
                // row.
                if( i == 0 )
                    newVal = new Boolean( !( ( Boolean ) ParameterDefinitionTable.this.parmsTableModel.getValueAt( selRows[ i ], 4
                            + ( ParameterDefinitionTable.this.multiProcsEnabled ? 1 : 0 ) ) ).booleanValue( ) );
                // setValueAt writes only when the cell is editable, so protected, ignored or
                // process-child rows keep their value.
                ParameterDefinitionTable.this.parmsTableModel.setValueAt( newVal, selRows[ i ], 4
                        + ( ParameterDefinitionTable.this.multiProcsEnabled ? 1 : 0 ) );
                ParameterDefinitionTable.this.parmsTableModel.fireTableCellUpdated( selRows[ i ], 4
                        + ( ParameterDefinitionTable.this.multiProcsEnabled ? 1 : 0 ) );
                ParameterDefinitionTable.this.parmsTable.addRowSelectionInterval( selRows[ i ], selRows[ i ] );
            }
        }
    };

    private AbstractAction rowsRequireAction = new AbstractAction( "Require" ) {
        public void actionPerformed( ActionEvent e ) {
            Boolean newVal;
            int[ ] selRows = ParameterDefinitionTable.this.parmsTable.getSelectedRows( );
            ParameterDefinitionTable.this.parmsTable.clearSelection( );
            newVal = new Boolean( true );
            for( int i = 0; i < selRows.length; i++ ) {
                // Same toggle for Required: the first selected row's value is inverted and applied
                // to all; setValueAt also mirrors it into cdvrequired when that key exists.
                if( i == 0 )
                    newVal = new Boolean( !( ( Boolean ) ParameterDefinitionTable.this.parmsTableModel.getValueAt( selRows[ i ], 5
                            + ( ParameterDefinitionTable.this.multiProcsEnabled ? 1 : 0 ) ) ).booleanValue( ) );
                ParameterDefinitionTable.this.parmsTableModel.setValueAt( newVal, selRows[ i ], 5
                        + ( ParameterDefinitionTable.this.multiProcsEnabled ? 1 : 0 ) );
                ParameterDefinitionTable.this.parmsTableModel.fireTableCellUpdated( selRows[ i ], 5
                        + ( ParameterDefinitionTable.this.multiProcsEnabled ? 1 : 0 ) );
                ParameterDefinitionTable.this.parmsTable.addRowSelectionInterval( selRows[ i ], selRows[ i ] );
            }
        }
    };

    private AbstractAction rowAddUserMacroAction = new AbstractAction( "User Defined" ) {
        public void actionPerformed( ActionEvent e ) {
            int[ ] selRows = ParameterDefinitionTable.this.parmsTable.getSelectedRows( );

            // A user-defined entry starts as TEXT with the next free USER_n id and resolution
            // INPUT; "Y" marks it removable and lets its name and type be edited.
            Hashtable ht = getNewParameterDefinitionForType( "TEXT" );
            ht.put( "userdefined", "Y" );
            ht.put( "id", getNextUserDefinedID( "USER_" ) );
            ht.put( "resolution", "INPUT" );
            if( selRows == null || selRows.length == 0 ) {
                // With no selection the entry is appended, and the index is rebuilt before the row
                // count is read, so the last view row is the new entry.
                ParameterDefinitionTable.this.pacmanController.parameterList.add( ht );
                ParameterDefinitionTable.this.pacmanController.setDirty( true );
                buildFilteredIndex( );
                selRows = new int[ ]{ ParameterDefinitionTable.this.parmsTableModel.getRowCount( ) - 1 };
            } else {
                // Otherwise the entry is inserted at the first selected row's position, pushing
                // that row down; the action is disabled under a filter, so the view row equals the
                // list index.
                ParameterDefinitionTable.this.pacmanController.parameterList.add( selRows[ 0 ], ht );
                buildFilteredIndex( );
                ParameterDefinitionTable.this.pacmanController.setDirty( true );
            }

            // The new row is reported as inserted and becomes the only selection.
            ParameterDefinitionTable.this.parmsTableModel.fireTableRowsInserted( selRows[ 0 ], selRows[ 0 ] );
            ParameterDefinitionTable.this.parmsTable.setRowSelectionInterval( selRows[ 0 ], selRows[ 0 ] );
        }
    };

    private AbstractAction rowAddBasePathMacroAction = new AbstractAction( "Base Path" ) {
        public void actionPerformed( ActionEvent e ) {
            int[ ] selRows = ParameterDefinitionTable.this.parmsTable.getSelectedRows( );

            // Base path entries are marked "B", which makes them removable, lets their name be
            // edited and locks their type cell.
            Hashtable ht = getNewParameterDefinitionForType( "BASEPATH" );
            ht.put( "userdefined", "B" );
            ht.put( "id", getNextUserDefinedID( "BASE_" ) );
            ht.put( "resolution", "INPUT" );
            // Always inserted at the top, above every entry that can later name it as base.
            ParameterDefinitionTable.this.pacmanController.parameterList.add( 0, ht );
            ParameterDefinitionTable.this.pacmanController.setDirty( true );
            buildFilteredIndex( );
            selRows = new int[ ]{ 0 };

            ParameterDefinitionTable.this.parmsTableModel.fireTableRowsInserted( selRows[ 0 ], selRows[ 0 ] );
            ParameterDefinitionTable.this.parmsTable.setRowSelectionInterval( selRows[ 0 ], selRows[ 0 ] );
        }
    };

    private AbstractAction rowsRemoveAction = new AbstractAction( "Remove" ) {
        public void actionPerformed( ActionEvent e ) {
            int[ ] selRows = ParameterDefinitionTable.this.parmsTable.getSelectedRows( );

            Hashtable parameter;
            // Descending order keeps the lower selected indices valid while higher ones are
            // removed.
            for( int i = selRows.length - 1; i >= 0; i-- ) {
                parameter = ( Hashtable ) ParameterDefinitionTable.this.pacmanController.parameterList
                        .get( selRows[ i ] );
                // Only entries with a userdefined marker are removed; other selected rows are
                // skipped silently.
                if( ( String ) parameter.get( "userdefined" ) != null ) {
                    // Warn if any parameters are linked to a Base Path
                    // parameter.
                    boolean doRemove = true;
                    boolean doConfirm = false;
                    // Removing a base path that other entries still use asks for confirmation
                    // first; answering No keeps the entry.
                    if( "B".equalsIgnoreCase( ( String ) parameter.get( "userdefined" ) ) ) {
                        String id = ( String ) parameter.get( "id" );
                        for( int j = 0; j < ParameterDefinitionTable.this.pacmanController.parameterList.size( ); j++ ) {
                            if( id.equalsIgnoreCase( ( String ) ( ( Hashtable ) ParameterDefinitionTable.this.pacmanController.parameterList
                                    .get( j ) ).get( "base" ) ) ) {
                                doConfirm = true;
                                break;
                            }
                        }
                        if( doConfirm ) {
                            doRemove = ( JOptionPane.showConfirmDialog( ParameterDefinitionTable.this, Message.format(
                                     RB.getStringResource( MAIN_RESOURCE_TAG, "strRemoveBasePathWarningMessage.txt" ), id ),
                                    "Warning", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE ) == JOptionPane.YES_OPTION );

                        }
                    }
                    if( doRemove ) {
                        if( doConfirm ) {
                            // Disassociate any parameters linked to base path
                            String id = ( String ) parameter.get( "id" );
                            // On confirmation every entry that names this base path loses its base
                            // attribute, so no entry keeps a reference to the removed id.
                            for( int j = 0; j < ParameterDefinitionTable.this.pacmanController.parameterList.size( ); j++ ) {
                                if( id.equalsIgnoreCase( ( String ) ( ( Hashtable ) ParameterDefinitionTable.this.pacmanController.parameterList
                                        .get( j ) ).get( "base" ) ) ) {
                                    ( ( Hashtable ) ParameterDefinitionTable.this.pacmanController.parameterList.get( j ) )
                                            .remove( "base" );
                                }
                            }
                        }
                        ParameterDefinitionTable.this.pacmanController.parameterList.remove( selRows[ i ] );
                        ParameterDefinitionTable.this.pacmanController.setDirty( true );
                        // Rebuilt before the delete event so the model's row count already matches
                        // the shortened list.
                        buildFilteredIndex( );

                        ParameterDefinitionTable.this.parmsTableModel.fireTableRowsDeleted( selRows[ i ], selRows[ i ] );
                    }
                }
            }
        }
    };

    private class PopupListener extends MouseAdapter {

        public void mouseClicked( MouseEvent e ) {

            // A double-click first stops any open editor, so the pending edit is committed.
            if( e.getClickCount( ) > 1 ) { // double click
                if( ParameterDefinitionTable.this.parmsTable.getCellEditor( ) != null ) {
                    ParameterDefinitionTable.this.parmsTable.getCellEditor( ).stopCellEditing( );
                }
                // A double-click on a cell that can't be edited in place opens the customize
                // action instead; the action tolerates the null event.
                if( !ParameterDefinitionTable.this.parmsTable.isCellEditable( ParameterDefinitionTable.this.parmsTable
                        .getSelectedRow( ), ParameterDefinitionTable.this.parmsTable.getSelectedColumn( ) ) ) {
                    // Customize action
                    ParameterDefinitionTable.this.attrCustomizeAction.actionPerformed( null );
                }
            }
        }

        public void mousePressed( MouseEvent e ) {
            maybeShowPopup( e );
        }

        /**
         * The popup trigger is checked on press and on release: platforms differ in which of the
         * two carries it.
         */
        public void mouseReleased( MouseEvent e ) {
            maybeShowPopup( e );
        }

        private void maybeShowPopup( MouseEvent e ) {
            // Stops any open editor before the selection changes, so its value is committed to the
            // current row.
            if( e.isPopupTrigger( ) ) {
                if( ParameterDefinitionTable.this.parmsTable.getCellEditor( ) != null ) {
                    ParameterDefinitionTable.this.parmsTable.getCellEditor( ).stopCellEditing( );
                }
                // Select what is under the popup
                int row = ParameterDefinitionTable.this.parmsTable.rowAtPoint( e.getPoint( ) );
                if( row >= 0 && row < ParameterDefinitionTable.this.parmsTable.getRowCount( ) ) {

                    // The popup can't be raised under a filter without using filteredIndexList, so
                    // the view row is mapped here.
                    int listRow = ( ( Integer ) ParameterDefinitionTable.this.filteredIndexList.get( row ) ).intValue( );
                    String id = ( String ) ( ( Hashtable ) ParameterDefinitionTable.this.pacmanController.parameterList
                            .get( listRow ) ).get( "id" );
                    String type = ( String ) ( ( Hashtable ) ParameterDefinitionTable.this.pacmanController.parameterList
                            .get( listRow ) ).get( "type" );
                    String level = ( String ) ( ( Hashtable ) ParameterDefinitionTable.this.pacmanController.parameterList
                            .get( listRow ) ).get( "level" );
                    if( "<MAIN>".equalsIgnoreCase( level ) ) {
                        // An already selected row keeps the current selection; otherwise Ctrl or
                        // Shift extends it and any other modifier state replaces it. The check
                        // needs the modifier mask to equal exactly CTRL_MASK or SHIFT_MASK.
                        if( !ParameterDefinitionTable.this.parmsTable.isRowSelected( row ) ) {
                            // Control or shift extends the current selection
                            if( e.getModifiers( ) == InputEvent.CTRL_MASK ) {
                                ParameterDefinitionTable.this.parmsTable.addRowSelectionInterval( row, row );
                            } else if( e.getModifiers( ) == InputEvent.SHIFT_MASK ) {
                                ParameterDefinitionTable.this.parmsTable.addRowSelectionInterval( row, row );
                            } else {
                                ParameterDefinitionTable.this.parmsTable.setRowSelectionInterval( row, row );
                            }
                        }
                        // Right-clicking a process also selects all of its children, so process
                        // actions see the whole group.
                        if( "INPROCESS".equalsIgnoreCase( type ) ) {
                            List inprocessChildParms = getInputProcessParameters( id );
                            for( int i = 0; i < inprocessChildParms.size( ); i++ ) {

                                int curRow = ( ( Integer ) inprocessChildParms.get( i ) ).intValue( );
                                ParameterDefinitionTable.this.selectListIndex( curRow );
                            }
                        }
                    } else { // NON <MAIN> PARAMETERS
                        // Right-clicking a child selects its parent process and every sibling;
                        // children themselves are never selected alone.
                        int inprocessIndex = ParameterDefinitionTable.this.getParameterListIndexForID( level,
                                ParameterDefinitionTable.this.pacmanController.parameterList );
                        ParameterDefinitionTable.this.selectListIndex( inprocessIndex );
                        List inprocessChildParms = getInputProcessParameters( level );
                        for( int i = 0; i < inprocessChildParms.size( ); i++ ) {

                            int curRow = ( ( Integer ) inprocessChildParms.get( i ) ).intValue( );
                            ParameterDefinitionTable.this.selectListIndex( curRow );
                        }
                    }
                }
                // Action states are refreshed for the new selection before the menu is shown.
                ParameterDefinitionTable.this.setActions( );
                ParameterDefinitionTable.this.popupMenu.show( e.getComponent( ), e.getX( ), e.getY( ) );
            } else {
                // For ordinary clicks, the current selection grows to whole process groups, so a
                // process or one of its children brings in the parent and every child.
                int[ ] selRows = ParameterDefinitionTable.this.parmsTable.getSelectedRows( );

                for( int i = 0; i < selRows.length; i++ ) {
                    // need to select all children of processes.

                    int listRow = ( ( Integer ) ParameterDefinitionTable.this.filteredIndexList.get( selRows[ i ] ) ).intValue( );
                    String id = ( String ) ( ( Hashtable ) ParameterDefinitionTable.this.pacmanController.parameterList
                            .get( listRow ) ).get( "id" );
                    String type = ( String ) ( ( Hashtable ) ParameterDefinitionTable.this.pacmanController.parameterList
                            .get( listRow ) ).get( "type" );
                    String level = ( String ) ( ( Hashtable ) ParameterDefinitionTable.this.pacmanController.parameterList
                            .get( listRow ) ).get( "level" );
                    if( "INPROCESS".equalsIgnoreCase( type ) ) {
                        List inprocessChildParms = getInputProcessParameters( id );
                        for( int j = 0; j < inprocessChildParms.size( ); j++ ) {

                            int curRow = ( ( Integer ) inprocessChildParms.get( j ) ).intValue( );
                            ParameterDefinitionTable.this.selectListIndex( curRow );
                        }
                    } else if( !"<MAIN>".equalsIgnoreCase( level ) ) {

                        int inprocessIndex = ParameterDefinitionTable.this.getParameterListIndexForID( level,
                                ParameterDefinitionTable.this.pacmanController.parameterList );
                        ParameterDefinitionTable.this.selectListIndex( inprocessIndex );
                        List inprocessChildParms = getInputProcessParameters( level );
                        for( int j = 0; j < inprocessChildParms.size( ); j++ ) {

                            int curRow = ( ( Integer ) inprocessChildParms.get( j ) ).intValue( );
                            ParameterDefinitionTable.this.selectListIndex( curRow );
                        }
                    }
                }
            }
        }
    }

    @SuppressWarnings( "serial" )
    private class ParameterTableModel extends AbstractTableModel {
        /**
         * The model's column index space always includes Process ID at 1; without
         * multiProcsEnabled the view skips it and every view column after 0 is shifted up by one.
         */
        public String[ ] columnNames = { "#", "Process ID", "Var Name", "Type", "Label", "Enabled", "Required",
                "Default", "Tabname" };

        public ParameterTableModel( ) {
            ParameterDefinitionTable.this.buildFilteredIndex( );
        }

        public int getColumnCount( ) {
            // 9 columns with the Process ID column and 8 without.
            return ( ParameterDefinitionTable.this.multiProcsEnabled ? 9 : 8 );
        }

        public String getColumnName( int columnIndex ) {
            int indx = columnIndex;
            // Without the Process ID column, view column 1 maps to index 2 (Var Name), view 2 to
            // Type, and so on; column 0 is never shifted.
            if( indx > 0 && !ParameterDefinitionTable.this.multiProcsEnabled ) {
                indx++;
            }
            return this.columnNames[ indx ];
        }

        public int getRowCount( ) {
            // The row count is the filtered count, so hidden entries have no rows.
            return ParameterDefinitionTable.this.filteredIndexList.size( );
        }

        public Object getValueAt( int row, int columnIndex ) {
            Object ret = null;
            int indx = columnIndex;
            if( indx > 0 && !ParameterDefinitionTable.this.multiProcsEnabled ) {
                indx++;
            }
            String tmp = null;
            
            int rowIndex = ParameterDefinitionTable.this.filteredIndexList.get( row ) != null ?
               ( ( Integer ) ParameterDefinitionTable.this.filteredIndexList.get( row ) ).intValue( ) : row;
            
            switch( indx ) {
            case 0:
                // Shows the 1-based parameterList position, not the view position; for example,
                // with filteredIndexList [0, 3, 5], view row 2 shows 6.
                ret = new Integer( rowIndex + 1 );
                break;
            case 1:
                ret = "PROCID";
                break;
            case 2:
                // Parameter name
                String idValue = ( String ) ( ( Hashtable ) ParameterDefinitionTable.this.pacmanController.parameterList
                        .get( rowIndex ) ).get( "id" );
                String level = ( String ) ( ( Hashtable ) ParameterDefinitionTable.this.pacmanController.parameterList
                        .get( rowIndex ) ).get( "level" );
                // Process children show their process in brackets after two spaces, for example
                // "c1  [P]".
                if( !"<MAIN>".equalsIgnoreCase( level ) ) {
                    idValue += "  [" + level + "]";
                }
                ret = idValue;
                break;
            case 3:
                // Parameter type
                tmp = ( String ) ( ( Hashtable ) ParameterDefinitionTable.this.pacmanController.parameterList
                        .get( rowIndex ) ).get( "type" );
                // Returns a definition Hashtable for the Type renderer and combo: the system
                // registry for system types, the controller's defaults otherwise.
                if( ParameterDefinitionTable.this.systemParamTypes.containsKey( tmp ) ) {
                    ret = ( Hashtable ) ParameterDefinitionTable.this.systemParamTypes.get( tmp );
                } else {
                    ret = ParameterDefinitionTable.this.pacmanController.getParameterDefaults( tmp );
                }
                break;
            case 4:
                // Parameter label
                ret = ( String ) ( ( Hashtable ) ParameterDefinitionTable.this.pacmanController.parameterList
                        .get( rowIndex ) ).get( "label" );
                break;
            case 5:
                // Parameter enabled?
                tmp = ( String ) ( ( Hashtable ) ParameterDefinitionTable.this.pacmanController.parameterList
                        .get( rowIndex ) ).get( "enable" );
                // Only "Y" in any case counts as true; "N", any other value or a missing key gives
                // false.
                ret = new Boolean( "Y".equalsIgnoreCase( tmp ) );
                break;
            case 6:
                // Parameter required?
                tmp = ( String ) ( ( Hashtable ) ParameterDefinitionTable.this.pacmanController.parameterList
                        .get( rowIndex ) ).get( "required" );
                ret = new Boolean( "Y".equalsIgnoreCase( tmp ) );
                break;
            case 7:
                // Parameter default
                Hashtable param = ( Hashtable ) ( ( Hashtable ) ParameterDefinitionTable.this.pacmanController.parameterList
                        .get( rowIndex ) );
                String paramType = ( String ) param.get( "type" );
                Hashtable parameterDefaults = ParameterDefinitionTable.this.pacmanController
                        .getParameterDefaults( paramType );
                // The type must have defaults here, since get is called on the result without a
                // null check.
                String uiClass = ( String ) parameterDefaults.get( "class_client" );
                // The generic rendering comes first; a static renderDefaultAsString(Hashtable,
                // PaCManController) on the class named by class_client replaces it when that class
                // and method can be loaded.
                ret = AttrPanel.renderDefaultAsString( param, ParameterDefinitionTable.this.pacmanController );
                if( uiClass != null && uiClass.trim( ).length( ) > 0 ) {
                    try {
                        Class attrPanel = Class.forName( uiClass );
                        Method meth = attrPanel.getMethod( "renderDefaultAsString", new Class[ ] {
                                Hashtable.class, PaCManController.class } );
                        if( meth != null ) {
                            ret = ( String ) meth.invoke( null, new Object[ ] { param,
                                    ParameterDefinitionTable.this.pacmanController } );
                        }
                    } catch( Exception ex ) {
                        // ignore missing method or object references... We
                        // tried to default for an appropriate rendering of the
                        // object in the table model, but if we can't, that is
                        // ok...
                        ex.printStackTrace( );
                    }
                }
                break;
            case 8:
                // Tab name
                ret = ( String ) ( ( Hashtable ) ParameterDefinitionTable.this.pacmanController.parameterList
                        .get( rowIndex ) ).get( "tabname" );
                break;
            }
            return ret;
        }

        /**
         * Decides editability from the mapped entry; for example, a user-defined TEXT entry at
         * <MAIN> with INPUT resolution allows Var Name, Type, Enabled, Required and Tabname, but
         * not #, Label or Default.
         */
        public boolean isCellEditable( int row, int columnIndex ) {
            boolean ret = true;
            int indx = columnIndex;
            if( indx > 0 && !ParameterDefinitionTable.this.multiProcsEnabled ) {
                indx++;
            }
            
            int rowIndex = ParameterDefinitionTable.this.filteredIndexList.get( row ) != null ?
                    ( ( Integer ) ParameterDefinitionTable.this.filteredIndexList.get( row ) ).intValue( ) : row;
            
            String resolution = ( String ) ( ( Hashtable ) ParameterDefinitionTable.this.pacmanController.parameterList
                    .get( rowIndex ) ).get( "resolution" );

            String level = ( String ) ( ( Hashtable ) ParameterDefinitionTable.this.pacmanController.parameterList.get( rowIndex ) )
                    .get( "level" );
            // Process children and non-INPUT entries are read-only in every column.
            if( !"<MAIN>".equalsIgnoreCase( level ) )
                return false;

            if( !"INPUT".equalsIgnoreCase( resolution ) )
                return false;

            // #, Process ID, Var Name, Label and Default are read-only unless a rule below turns
            // them back on.
            if( indx < 3 || indx == 4 || indx == 7 ) {
                ret = false;
            }
            
            if( indx == 8 ) {
                ret = true;
            }
            
            String userDefined = ( String ) ( ( Hashtable ) ParameterDefinitionTable.this.pacmanController.parameterList
                    .get( rowIndex ) ).get( "userdefined" );
            // Only "Y" (user-defined) and "B" (base path) entries can be renamed.
            if( indx == 2 ) {
                // Allow a user defined variable name to be edited
                // Base path references can have the name changed also.
                if( "Y".equalsIgnoreCase( userDefined ) || "B".equalsIgnoreCase( userDefined ) ) {
                    ret = true;
                }
            }
            // System types and base paths keep their type; every other entry can be retyped
            // through the combo.
            if( indx == 3 ) {
                // System and base path types cannot be changed
                String type = ( String ) ( ( Hashtable ) ParameterDefinitionTable.this.pacmanController.parameterList
                        .get( rowIndex ) ).get( "type" );
                ret = !ParameterDefinitionTable.this.systemParamTypes.containsKey( type )
                        && !"B".equalsIgnoreCase( userDefined );
            }
            // Enabled and Required can be edited unless the type's defaults set protect to "Y".
            if( indx == 5 || indx == 6 ) {
                // Protected parameter types cannot be enabled or required
                ret = true;
                Hashtable defaults = ParameterDefinitionTable.this.pacmanController
                        .getParameterDefaults( ( String ) ( ( Hashtable ) ParameterDefinitionTable.this.pacmanController.parameterList
                                .get( rowIndex ) ).get( "type" ) );
                if( defaults != null ) {
                    ret = !"Y".equalsIgnoreCase( ( String ) defaults.get( "protect" ) );
                }
            }
            return ret;
        }

        /**
         * Maps the view row and column the same way getValueAt does, then stores the value in the
         * entry's Hashtable and marks the controller dirty.
         */
        public void setValueAt( Object aValue, int row, int columnIndex ) {
            logger.debug( "Trying to set " + aValue + " at " + row + ", " + columnIndex );
            Hashtable ht = null;
            int indx = columnIndex;
            if( indx > 0 && !ParameterDefinitionTable.this.multiProcsEnabled ) {
                indx++;
            }
            
            int rowIndex = ParameterDefinitionTable.this.filteredIndexList.get( row ) != null ?
                    ( ( Integer ) ParameterDefinitionTable.this.filteredIndexList.get( row ) ).intValue( ) : row;

            switch( indx ) {
            case 2:
                // User-defined macro name
                ( ( Hashtable ) ParameterDefinitionTable.this.pacmanController.parameterList.get( rowIndex ) ).put( "id",
                        aValue );
                ParameterDefinitionTable.this.pacmanController.setDirty( true );
                break;
            case 3:
                // Parameter type
                Hashtable currSetting = ( Hashtable ) ParameterDefinitionTable.this.pacmanController.parameterList
                        .get( rowIndex );
                // aValue is a definition Hashtable from the type combo; the entry is rebuilt only
                // when the chosen type differs, ignoring case.
                Hashtable defs = ( aValue != null ? ( Hashtable ) aValue : new Hashtable( ) );
                String type = ( String ) defs.get( "type" );
                String oldType = ( String ) currSetting.get( "type" );
                if( !type.equalsIgnoreCase( oldType ) ) {
                    // Retyping starts from the new type's defaults and carries over only id,
                    // resolution, tabname and userdefined, so every other attribute, including
                    // label and default, resets.
                    Hashtable newHT = getNewParameterDefinitionForType( type );
                    newHT.put( "id", currSetting.get( "id" ) );
                    newHT.put( "resolution", currSetting.get( "resolution" ) );
                    if(currSetting.get( "tabname" ) != null)
                        newHT.put( "tabname", currSetting.get( "tabname" ) );
                    if(currSetting.get( "userdefined" ) != null)
                        newHT.put( "userdefined", currSetting.get( "userdefined" ) );
                    logger.debug( "Setting new type with " + newHT );
                    ParameterDefinitionTable.this.pacmanController.parameterList.set( rowIndex, newHT );
                    // Lets the controller recheck parameter errors for the changed type before the
                    // index and title are refreshed.
                    ParameterDefinitionTable.this.pacmanController.checkParameterErrors( );
                    ParameterDefinitionTable.this.pacmanController.setDirty( true );
                    buildFilteredIndex( );
                    setEditorTitleDirty( );
                    // When a process entry stops being INPROCESS, the controller drops its child
                    // entries and the table is rebuilt from the list it returns.
                    if( "INPROCESS".equalsIgnoreCase( oldType ) ) {
                        // Remove all previous INPROCESS parms from list.
                        ParameterDefinitionTable.this.initializeTable( ParameterDefinitionTable.this.pacmanController.removeInprocessLevelParms( ( String ) currSetting
                                .get( "id" ) ) );
                    }
                }
                break;
            case 4:
                // Parameter Label
                ( ( Hashtable ) ParameterDefinitionTable.this.pacmanController.parameterList.get( rowIndex ) ).put( "label",
                        aValue );
                ParameterDefinitionTable.this.pacmanController.setDirty( true );
                break;
            case 5:
                // Rechecks editability, because the Enable action calls setValueAt directly;
                // protected rows therefore keep their value. The Boolean is stored as "Y" or "N".
                if( this.isCellEditable( row, columnIndex ) ) {
                    // Parameter Enabled
                    ( ( Hashtable ) ParameterDefinitionTable.this.pacmanController.parameterList.get( rowIndex ) ).put(
                            "enable", ( ( Boolean ) aValue ).booleanValue( ) ? "Y" : "N" );
                    ParameterDefinitionTable.this.pacmanController.setDirty( true );
                    setEditorTitleDirty( );
                }
                break;
            case 6:
                if( this.isCellEditable( row, columnIndex ) ) {
                    // Parameter Required
                    ( ( Hashtable ) ParameterDefinitionTable.this.pacmanController.parameterList.get( rowIndex ) ).put(
                            "required", ( ( Boolean ) aValue ).booleanValue( ) ? "Y" : "N" );
                    // A cdvrequired key, when present, is kept equal to required.
                    if(((Hashtable)ParameterDefinitionTable.this.pacmanController.parameterList.get( rowIndex )).containsKey( "cdvrequired" ))
                        ( ( Hashtable ) ParameterDefinitionTable.this.pacmanController.parameterList.get( rowIndex ) ).put(
                            "cdvrequired", ( ( Boolean ) aValue ).booleanValue( ) ? "Y" : "N" );
                    ParameterDefinitionTable.this.pacmanController.setDirty( true );
                    setEditorTitleDirty( );
                }
                break;
            case 7:
                // Parameter Default
                ( ( Hashtable ) ParameterDefinitionTable.this.pacmanController.parameterList.get( rowIndex ) ).put( "default",
                        aValue );
                ParameterDefinitionTable.this.pacmanController.setDirty( true );
                break;
            // Tab names are stored as given; the Select and Rename tab actions reach this column
            // through setValueAt.
            case 8:
                // Tab Name
                ( ( Hashtable ) ParameterDefinitionTable.this.pacmanController.parameterList.get( rowIndex ) ).put(
                        "tabname", aValue );
                ParameterDefinitionTable.this.pacmanController.setDirty( true );
                break;
            }
        }

    } // end ParameterTableModel
}
