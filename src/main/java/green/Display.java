/*
 * Shows log scan data in a Java 3D window driven by Swing menus and a slider. The constructor
 * reads one record from a MissState file and builds Skin, Scan and Flitch geometry from it. Each
 * piece is wrapped in a DisplayObject and hung under one TransformGroup, which centres the log and
 * scales it. Menu and slider listeners change shared fields (contourMode, polyAttributes,
 * appearances, position, zOffset, zScale) and then call updateGeometry, updateFlitch or
 * updateZTransform. Advance and Backup move to another record and rebuild everything through
 * updateMsuLog. Many methods reach shapes by position, so the order in which the constructor adds
 * them must not change.
 */
package green;

import blue.MissState;
import blue.PlayerInterface;

import com.sun.j3d.utils.behaviors.mouse.MouseRotate;
import com.sun.j3d.utils.behaviors.mouse.MouseTranslate;
import com.sun.j3d.utils.behaviors.mouse.MouseZoom;
import com.sun.j3d.utils.universe.SimpleUniverse;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;

import javax.media.j3d.Appearance;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.Group;
import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.vecmath.Matrix3f;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3f;

/** GUI and control for display of Bay and MSU data.
 */
public class Display {   
    /**
     * Set only by getOptions, which main calls before constructing Display, because the
     * constructor reads it once to pick the file.
     */
    private static String initFile; // data file
    /**
     * Same node as zTransform after createSceneGraph; every DisplayObject is created with it as
     * parent, so it must be set before any shape is added.
     */
    private Group gp;				// top group for scene

    Display self;					// for self reference in button classes,
									// for example
    
    private BayLog baylog;          // optional baycomm data
    private MissState mslog;	    // data from file (default);

    private Flitch flitch;          // flitch display
    private Skin skin;              // log display
    /**
     * Index 0 is shared by the log shapes (Bark, Ends) and index 1 by the three scans, so one menu
     * change restyles a whole group at once.
     */
    private Appearance appearances[]; // array of parameter blocks for textures
    /**
     * Kept alongside appearances with the same indices so the mode menus can change the polygon
     * mode of an existing attribute object.
     */
    private PolygonAttributes polyAttributes[]; // for toggling display shapes

    private TreeDScan treeDScan;    // gui data  (not used so far)
    private Laser laser;            // design for tree-D scanner

	/**
	 * Sized four, but only indices 0 to 2 (left, right, top laser heads) are ever filled.
	 */
	private Scan scans[];             // left, right, and top

    /**
     * Points at the same object as mslog; advance and backup move through records with it while
     * the geometry is read from mslog.
     */
    private PlayerInterface dataFile; // either mslog or baylog

    /**
     * Its transform translates the chosen log point to the origin, then scales it; see
     * updateZTransform.
     */
    private TransformGroup zTransform; // for scaling z axis only
    /**
     * Multiplied or divided by 2 by the zoom items and reset to this value by Default Zoom.
     */
    private float zScale = 0.05f;
    private static final Vector3f zero;
    private Vector3f zCenter;
    private Matrix3f identity;
    
    /**
     * Fixed order: 0 Bark, 1 Ends, 2 Scan Left, 3 Scan Right, 4 Scan Top, 5 Flitch, 6 Axis;
     * createMenuBar, updateMsuLog and updateGeometry index into it directly.
     */
    private ArrayList<DisplayObject> shapes = new ArrayList<DisplayObject>(10); // toggle
	/**
	 * Direct handle to the Flitch entry of shapes, so the slider can replace its geometry without
	 * looking up index 5.
	 */
	private DisplayObject fd;
	private JSlider fs;
    
    // Constants for data input
    
    private final boolean msuData = true; // the MSU file is the default.

    private final boolean bayData = false; /* Use the bay computer to
												  * get Data (not -f) */
    
    static final int MID_Z  = 0;
    static final int BUTT_Z = 1;
    static final int TIP_Z  = 2;
    
    /**
     * Passed to skin.getCenter to choose which point of the log becomes the origin; the
     * Translations radio items set it.
     */
    private int position  = MID_Z;  // mid, butt end, tip are options for 0.
    /**
     * Subtracted from the centre's z in updateZTransform, so each Shift +Foot (+12) moves the
     * origin 12 units further along z.
     */
    private int zOffset   = 0;      // distance from position to calc origin.

    /**
     * One field shared by both Mode menus; it only holds the last chosen mode, while each surface
     * keeps its own mode in polyAttributes.
     */
    private int polyMode = PolygonAttributes.POLYGON_FILL; // start with fill

    static final int CONTOUR_XY = 0;
    static final int CONTOUR_RADIAL = 1;
    static final int CONTOUR_WRAP = 2;
    static final int CONTOUR_Z = 3;
    static final int CONTOUR_YX = 4;
    
    /**
     * Index 0 is the contour mode for the log shapes, index 1 for the scans, matching the
     * appearances indices.
     */
    private int contourMode[] = { CONTOUR_XY, CONTOUR_XY };
    // end toggle data
    
    /** Builds the menu-based 3D display inside the given frame.
     */
    public Display(JFrame frame) {
        // Rotation part for both transforms built in updateZTransform, so they only translate and
        // scale.
        identity    = new Matrix3f();
        identity.setIdentity();

        scans = new Scan[4];
		// The data file is opened and moved to record 1 before any geometry is built, because Skin
		// and Scan read from it right away.
		mslog = new MissState(msuData, bayData);
        if (initFile != null) {
            mslog.setFile(initFile);
        } else {
            mslog.setFile("log.103304");
        }
        mslog.gotoCount(1);
        dataFile = mslog;
        skin = new Skin(mslog.getSurf());
		// Only three laser heads are read, one each for scans 0, 1 and 2.
		for (int i=0; i<3; i++) {
			scans[i] = new Scan(mslog.getLaserHead(i));
		}

        appearances = new Appearance[2];
        polyAttributes = new PolygonAttributes[2];

		// Two identical setups, one per surface group; the write capabilities must be set now
		// because the graph becomes live at addBranchGraph and the menus change polygon mode and
		// texture after that.
		for(int i = 0; i < 2; i++) {
	        appearances[i] = new Appearance();
	        // write access for texture and polygon attributes
	        appearances[i].setCapability(Appearance.ALLOW_POLYGON_ATTRIBUTES_WRITE);
	        appearances[i].setCapability(Appearance.ALLOW_TEXTURE_WRITE);

	        polyAttributes[i] = new PolygonAttributes();
	        polyAttributes[i].setCapability(PolygonAttributes.ALLOW_MODE_WRITE);
	        // CULL_NONE draws both faces, so the inside of the log and scan surfaces stays visible
	        // when the view passes through them.
	        polyAttributes[i].setCullFace(PolygonAttributes.CULL_NONE);
	        polyAttributes[i].setPolygonMode(polyMode);
	        appearances[i].setPolygonAttributes(polyAttributes[i]);
	        appearances[i].setTexture(Tex.contourPlane());
		}
        // updateZTransform recomputes this from skin as well, so this value is immediately
        // refreshed inside createSceneGraph.
        zCenter = skin.getCenter(position); // Initialize the origin.

        // BranchGroup and zTransform are set in BranchGroup createSceneGraph
        BranchGroup scene = createSceneGraph(); 

        // createSceneGraph must run before this line, because each DisplayObject attaches to gp,
        // which is null until then.
        shapes.add(new DisplayObject("Bark", skin.barkSurface(appearances[0],
																contourMode[0]), gp, true));
        shapes.add(new DisplayObject("Ends", skin.cutSurface(appearances[0],
																contourMode[0]), gp, true));
		shapes.add(new DisplayObject("Scan Left",
									 scans[0].getShape(appearances[1],
														   contourMode[1]), gp, true));
		shapes.add(new DisplayObject("Scan Right",
									 scans[1].getShape(appearances[1],
														   contourMode[1]), gp, true));
		shapes.add(new DisplayObject("Scan Top",
									 scans[2].getShape(appearances[1],
														   contourMode[1]), gp, true));
        // The flitch shape is cut from the same surface as the skin, and the height 5.0 matches
        // the slider's initial value of 50 divided by 10.
        flitch = new Flitch(385, 32);
        flitch.setLog(mslog.getSurf());
        flitch.saw(5.0f, 2.0f); // default.
        // Added to shapes but not attached at start (last argument false), unlike the other six
        // entries.
        fd = new DisplayObject("Flitch", flitch.getShape(), gp, false);
		shapes.add(fd);
		shapes.add(new DisplayObject("Axis", Axis.smallAxis(), gp, true));
        // The Border Layout Panel here, gp is top group for 3D ==================
        self = this;
        // The menu bar is built before leftFiller, so while createMenuBar runs fs is still null;
        // updateMsuLog checks for that.
        Container contentPane = frame.getContentPane();
        JPanel centerPanel = new JPanel();
        contentPane.add("Center", centerPanel);
        centerPanel.setLayout(new BorderLayout());

        String none = null; // able to change java accessible shortcuts.  But
		// shortcut keys don't work.
        class RemoteAction implements ActionListener {
            public void actionPerformed(ActionEvent arg0) {
                // Ctrl+A goes through the same advance method as the File menu's Advance item.
                self.advance();
            }
        }
        
        // With WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, the binding only fires while focus is inside
        // centerPanel.
        centerPanel.registerKeyboardAction(
            new RemoteAction(), none,
            KeyStroke.getKeyStroke('a', KeyEvent.CTRL_MASK),
            JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        
        // Java3D canvas, fill center area.
        Canvas3D c = new Canvas3D(null);
        centerPanel.add("North", createMenuBar());
        centerPanel.add("West", leftFiller());
        centerPanel.add("Center", c);
        // The universe wraps the canvas placed in the Center of centerPanel; the scene branch is
        // added last, after every shape is already a child of gp.
        SimpleUniverse universe = new SimpleUniverse(c);
        universe.getViewingPlatform().setNominalViewingTransform();
        universe.addBranchGraph(scene);
    }
    
    /**
     * Builds the west panel: two help labels and a vertical slider that sets the flitch sawing
     * height.
     */
    private JPanel leftFiller() {
        JPanel labelPanel = new JPanel();
        labelPanel.setLayout(new BorderLayout());
        labelPanel.add("South", new JLabel("Left spins, Middle pans, Right translates"));
        labelPanel.add("North", new JLabel("Left spins, Middle pans, Right translates"));
        JPanel sliderPanel = new JPanel();
        sliderPanel.setLayout(new BoxLayout(sliderPanel, BoxLayout.X_AXIS));
        sliderPanel.setBorder(new TitledBorder("Flitch Height"));
		int min = 0;
		int max = 100;
		int init = 50;
        // Range 0 to 100 in tenths, so the slider covers heights 0.0 to 10.0.
        fs = new JSlider(JSlider.VERTICAL, min, max, init);
        fs.setPaintTicks(true);
        fs.setMajorTickSpacing(10);
        class heightListener implements ChangeListener {
            public void stateChanged(ChangeEvent e) {
                JSlider s = (JSlider) e.getSource();
				// Integer value divided by 10: a slider value of 37 gives a height of 3.7, which
				// updateFlitch passes to flitch.saw.
				float h = s.getValue()/10.0f;
                self.updateFlitch(h);
            }
        }
        fs.addChangeListener(new heightListener());
        sliderPanel.add(fs);
		labelPanel.add("East", sliderPanel);
		return labelPanel;
	}
    
    /** Mouse navigation of the display.
     */
    public TransformGroup defaultMouseGroup() {
        // Read and write capabilities let the three mouse behaviours rewrite this group's
        // transform while the scene is live.
        TransformGroup mouseGroup = new TransformGroup();
        mouseGroup.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
        mouseGroup.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
        // Behaviours only run while their scheduling bounds meet the view's activation region; a
        // sphere of radius 1000 at the origin covers the centred log.
        BoundingSphere bounds = new BoundingSphere(new Point3d(0.0,0.0,0.0)
                                                   ,1000.0);
        MouseRotate behavior = new MouseRotate(mouseGroup);
        mouseGroup.addChild(behavior);
        behavior.setSchedulingBounds(bounds);
        MouseZoom zoomer = new MouseZoom(mouseGroup);
        mouseGroup.addChild(zoomer);
        zoomer.setSchedulingBounds(bounds);
        MouseTranslate trans = new MouseTranslate(mouseGroup);
        mouseGroup.addChild(trans);
        trans.setSchedulingBounds(bounds);
        return mouseGroup;
    }
    
    /** A second level in the scene graph for the log.
     */
    public TransformGroup sliderGroup() {
        // Write capability is needed because updateZTransform resets this transform after the
        // scene is live, on every position, offset or zoom change.
        TransformGroup sliderGp = new TransformGroup();
        sliderGp.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
        sliderGp.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
        return sliderGp;
    }


    /**
     * Toggles the shape at the given index of shapes: detaches it if it is visible, attaches it
     * otherwise; the index follows the fixed shapes order.
     */
    public void flipFlop(int action) {
        DisplayObject d = shapes.get(action);
        if (d.getVisible()) {
            d.deattach();
        } else {
            d.attach();
        }
    }
    
    /** Set up the scene graph: the mouse group above the z transform.
     */
    public BranchGroup createSceneGraph() {
        // Graph shape: objRoot, then the mouse-driven group, then zTransform with all shapes;
        // mouse moves act on the already centred and scaled log.
        BranchGroup objRoot = new BranchGroup();
        TransformGroup objTrans = defaultMouseGroup();
        zTransform  = sliderGroup();
        // Sets the initial transform before the graph is live; skin must already exist because the
        // centre is read from it.
        updateZTransform();
        objRoot.addChild(objTrans);
        objTrans.addChild(zTransform);
        gp = zTransform;
        // These capabilities let gp's children be read, replaced and appended after the graph is
        // live.
        gp.setCapability(TransformGroup.ALLOW_CHILDREN_WRITE);
        gp.setCapability(TransformGroup.ALLOW_CHILDREN_READ);
        gp.setCapability(TransformGroup.ALLOW_CHILDREN_EXTEND);
        return objRoot;
    }

    /**
     * Adds File menu items for record stepping, origin placement (log position plus a 12-unit
     * offset) and uniform zoom; each handler changes a field, then rebuilds the transform.
     */
    private void addPositioning(JMenu fileMenu) {
        fileMenu.add(new JSeparator());
        JMenuItem title =  new JMenuItem("File Position");
        title.setEnabled(false);
        fileMenu.add(title);
        JMenuItem item;
        item = fileMenu.add(new JMenuItem("Advance"));
        item.setMnemonic('A');
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                self.advance();
            }
        });
        item = fileMenu.add(new JMenuItem("Backup"));
        item.setMnemonic('B');
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                self.backup();
            }
        });
        fileMenu.add(new JSeparator());
        title =  new JMenuItem("Translations");
        title.setEnabled(false);
        fileMenu.add(title);
        ButtonGroup group = new ButtonGroup();
        JRadioButtonMenuItem mi = new JRadioButtonMenuItem("Mid Log", true);
        fileMenu.add(mi); group.add(mi);
        mi.addActionListener(new ActionListener() { // define for mid-Log
                public void actionPerformed(ActionEvent e) {
                    // Picking a new position also clears any foot shifts, so the origin sits
                    // exactly on the chosen log point.
                    position = MID_Z;
					zOffset = 0;
                    self.updateZTransform();
				}
            });
        mi = new JRadioButtonMenuItem("Butt End");
        fileMenu.add(mi); group.add(mi);
        mi.addActionListener(new ActionListener() { // on Butt
                public void actionPerformed(ActionEvent e) {
                    position = BUTT_Z;
					zOffset = 0;
                    self.updateZTransform();
				}
            });
        mi = new JRadioButtonMenuItem("Tip End");
        fileMenu.add(mi); group.add(mi);
        mi.addActionListener(new ActionListener() { // On Tip.
                public void actionPerformed(ActionEvent e) {
                    position = TIP_Z;
					zOffset = 0;
                    self.updateZTransform();
				}
            });
        item = fileMenu.add(new JMenuItem("Shift +Foot"));
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
				// Offsets add up: two clicks give zOffset 24, putting the origin 24 units past the
				// chosen point along z.
				zOffset += 12; self.updateZTransform();
			}
		});
        item = fileMenu.add(new JMenuItem("Shift -Foot"));
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
				zOffset -= 12; self.updateZTransform();
			}
		});
        fileMenu.add(new JSeparator());
        title = new JMenuItem("Scale");
        title.setEnabled(false);
        fileMenu.add(title);

        item = fileMenu.add(new JMenuItem("Zoom In 2X"));
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
				// Zoom doubles or halves the scale; from 0.05, Zoom In gives 0.1 and Zoom Out
				// gives 0.025.
				zScale *= 2.0f; self.updateZTransform();
			}
		});
        item = fileMenu.add(new JMenuItem("Default Zoom"));
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
				zScale = 0.05f; self.updateZTransform();
			}
		});
        item = fileMenu.add(new JMenuItem("Zoom Out 2X"));
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
				zScale /= 2.0f; self.updateZTransform();
			}
		});
    }


    /**
     * Builds the Mode, Coordinates and Textures groups for one surface group; i selects index 0
     * (log shapes) or 1 (scans) in appearances, polyAttributes and contourMode.
     */
    private void addDisplayModes(JMenu fxMenu, int i) {
        // Copied into a final local so the anonymous listeners below can capture it.
        final int surfaceIndex = i;
        fxMenu.add(new JSeparator());
        JMenuItem title =  new JMenuItem("Mode");
        title.setEnabled(false);
        fxMenu.add(title);
        ButtonGroup group = new ButtonGroup();
        JRadioButtonMenuItem mi = new JRadioButtonMenuItem("Surface", true);
        fxMenu.add(mi); group.add(mi);
        mi.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    polyMode = PolygonAttributes.POLYGON_FILL;
                    // Changing the mode works on the live graph only because ALLOW_MODE_WRITE and
                    // ALLOW_POLYGON_ATTRIBUTES_WRITE were set in the constructor.
                    polyAttributes[surfaceIndex].setPolygonMode(polyMode);
					appearances[surfaceIndex].setPolygonAttributes(polyAttributes[surfaceIndex]);
				}
            });
        mi = new JRadioButtonMenuItem("Wireframe");
        fxMenu.add(mi); group.add(mi);
        mi.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                polyMode = PolygonAttributes.POLYGON_LINE;
                polyAttributes[surfaceIndex].setPolygonMode(polyMode);
				appearances[surfaceIndex].setPolygonAttributes(polyAttributes[surfaceIndex]);
			}
		});
        mi = new JRadioButtonMenuItem("Points");
        fxMenu.add(mi); group.add(mi);
        mi.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                polyMode = PolygonAttributes.POLYGON_POINT;
                polyAttributes[surfaceIndex].setPolygonMode(polyMode);
				appearances[surfaceIndex].setPolygonAttributes(polyAttributes[surfaceIndex]);
			}
		});
        fxMenu.add(new JSeparator());
        title =  new JMenuItem("Coordinates");
        title.setEnabled(false);
        fxMenu.add(title);
        group = new ButtonGroup();
        mi = new JRadioButtonMenuItem("X Y", true);
        fxMenu.add(mi); group.add(mi);
        mi.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Contour mode is applied when geometry is built, not through the appearance,
                    // so the shapes must be rebuilt through updateGeometry to show the change.
                    contourMode[surfaceIndex] = CONTOUR_XY; // 0
                    self.updateGeometry();
				}
            });
        mi = new JRadioButtonMenuItem("Y X");
        fxMenu.add(mi); group.add(mi);
        mi.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    contourMode[surfaceIndex] = CONTOUR_YX; // 4
                    self.updateGeometry();
				}
            });
        mi = new JRadioButtonMenuItem("R");
        fxMenu.add(mi); group.add(mi);
        mi.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    contourMode[surfaceIndex] = CONTOUR_RADIAL; // 1
                    self.updateGeometry();
				}
            });
        mi = new JRadioButtonMenuItem("Height");
        fxMenu.add(mi); group.add(mi);
        mi.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    contourMode[surfaceIndex] = CONTOUR_Z; // 3
                    self.updateGeometry();
				}
            });
        mi = new JRadioButtonMenuItem("Wrap");
        fxMenu.add(mi); group.add(mi);
        mi.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    contourMode[surfaceIndex] = CONTOUR_WRAP; // 2
                    self.updateGeometry();
				}
            });
        fxMenu.add(new JSeparator());
        title =  new JMenuItem("Textures");
        title.setEnabled(false);
        fxMenu.add(title);
        group = new ButtonGroup();
        mi = new JRadioButtonMenuItem("2D BlueGreen", true);
        fxMenu.add(mi); group.add(mi);
        mi.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // A new texture object is made on each selection; the swap works on the live
                    // graph because of ALLOW_TEXTURE_WRITE.
                    appearances[surfaceIndex].setTexture(Tex.contourPlane());
				}
            });
        mi = new JRadioButtonMenuItem("1D GreenLines");
        fxMenu.add(mi); group.add(mi);
        mi.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    appearances[surfaceIndex].setTexture(Tex.contourLine());
				}
            });
        mi = new JRadioButtonMenuItem("1D BlueRed");
        fxMenu.add(mi); group.add(mi);
        mi.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    appearances[surfaceIndex].setTexture(Tex.blueRedOnZ());
				}
            });
        mi = new JRadioButtonMenuItem("2D Checkerbroad");
        fxMenu.add(mi); group.add(mi);
        mi.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    appearances[surfaceIndex].setTexture(Tex.checkerboard2());
				}
            });
        mi = new JRadioButtonMenuItem("None");
        fxMenu.add(mi); group.add(mi);
        mi.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // A null texture removes texturing from every shape that shares this
                    // appearance.
                    appearances[surfaceIndex].setTexture(null);
				}
            });
    }

	
    /** Define a small menu for the display.
     */
    private JMenuBar createMenuBar() {
        // Must run after the constructor has filled shapes, since the check boxes take their
        // labels and starting states from it.
        JMenuBar menuBar = new JMenuBar();
        JMenu fileMenu = menuBar.add(new JMenu("File"));
        fileMenu.setMnemonic('F'); 
        // Assistive technology "announces" this.
        fileMenu.getAccessibleContext().setAccessibleDescription("The standard 'File' application menu");
        
        addPositioning(fileMenu);
        fileMenu.add(new JSeparator());
        JMenuItem item = fileMenu.add(new JMenuItem("Exit"));
        item.setMnemonic('x');
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                System.exit(0);
            }
        });
		
	JMenu scansMenu = menuBar.add(new JMenu("Scans"));
        scansMenu.setMnemonic('c');
        scansMenu.getAccessibleContext().setAccessibleDescription("Toggle Scan Displays");
        // Make left, right, top balanced trio using Scan index 2 to 4.
        for (int i = 2; i < 5; i++) {
            DisplayObject d = shapes.get(i);
            JCheckBoxMenuItem cb = new JCheckBoxMenuItem(d.getLabel(), d.getVisible());
            scansMenu.add(cb);
            // pass in proper action here.
            cb.addActionListener(new FlipFlopListener(this, i));
        }
        // The Scans menu's mode items act on surface group 1.
        addDisplayModes(scansMenu, 1);

        JMenu displayMenu = menuBar.add(new JMenu("Shapes"));
        displayMenu.setMnemonic('h');
        displayMenu.getAccessibleContext().setAccessibleDescription("Toggle Displays");
        // We make exception for index 2, since it was moved above.
        for (int i = 0; i < shapes.size(); i++) {
            // skip a few menu items.
            if (i == 2) i = 5;
            // The jump from 2 to 5 makes this loop visit indices 0, 1, 5 and 6 (Bark, Ends,
            // Flitch, Axis); the Flitch box starts unchecked because that shape starts detached.
            DisplayObject d = shapes.get(i);
            JCheckBoxMenuItem cb = new JCheckBoxMenuItem(d.getLabel(), d.getVisible());
            displayMenu.add(cb);
            // pass in proper action here.
            cb.addActionListener(new FlipFlopListener(this, i));
        }
        // The Shapes menu's mode items act on surface group 0, so they also restyle Ends.
        addDisplayModes(displayMenu, 0);
        return menuBar;
    }
	
    /** Given a GUI event, update the flitch.
     */
    private void updateFlitch(float h) {
        // The second saw argument is always 2.0 here, as at start-up and in updateMsuLog.
        flitch.saw(h, 2.0f);
        fd.updateShape3D(flitch.getShape());
    }

    
    /** Refresh MSU data from wherever it is stored.
     */
    private void updateMsuLog() {
		int i = 0;
        
        // Builds new Skin and Scan objects from the record mslog now points to; updateGeometry and
        // updateZTransform later read these replaced fields.
        skin = new Skin(mslog.getSurf());
        flitch.setLog(mslog.getSurf());
        scans[0] = new Scan(mslog.getLaserHead(0));
        scans[1] = new Scan(mslog.getLaserHead(1));
        scans[2] = new Scan(mslog.getLaserHead(2));

        // The post-increment index goes through shapes 0 to 5 in order, so these updates must
        // match the constructor's add order.
        DisplayObject d = shapes.get(i++);
        d.updateShape3D(skin.barkSurface(appearances[0], contourMode[0]));
        d = shapes.get(i++);
        d.updateShape3D(skin.cutSurface(appearances[0], contourMode[0]));
        d = shapes.get(i++);
        d.updateShape3D(scans[0].getShape(appearances[1], contourMode[1]));
        d = shapes.get(i++);
        d.updateShape3D(scans[1].getShape(appearances[1], contourMode[1]));
        d = shapes.get(i++);
        d.updateShape3D(scans[2].getShape(appearances[1], contourMode[1]));
		float h;
        // fs is still null if this runs before leftFiller; the fallback 5.0 equals the slider's
        // initial value of 50 divided by 10.
        if (fs != null) {
			h = fs.getValue()/10.0f;
		} else {
			h = 5.0f;
		}
        flitch.saw(h, 2.0f);
        d = shapes.get(i++);
		d.updateShape3D(flitch.getShape());

        // Get the midpoint of the new log, and shift the display accordingly.
        zCenter = skin.getCenter(position);
        // The centre depends on the new skin, so the transform is rebuilt after the skin is
        // replaced; otherwise the view would stay centred on the previous log.
        updateZTransform();
	}

    /**
     * Rebuilds only shapes 0 to 4 from the current skin and scans with the current contourMode;
     * the flitch and axis are left as they are.
     */
    private void updateGeometry() {
        int i = 0;
        DisplayObject d = shapes.get(i++);
        d.updateShape3D(skin.barkSurface(appearances[0], contourMode[0]));
        d = shapes.get(i++);
        d.updateShape3D(skin.cutSurface(appearances[0], contourMode[0]));
        d = shapes.get(i++);
        d.updateShape3D(scans[0].getShape(appearances[1], contourMode[1]));
        d = shapes.get(i++);
        d.updateShape3D(scans[1].getShape(appearances[1], contourMode[1]));
        d = shapes.get(i++);
        d.updateShape3D(scans[2].getShape(appearances[1], contourMode[1]));
    }
			
    /** Refresh Tree D data from wherever it is stored.
     */
    private void updateTreeDLog() {
        int i = 0;
        laser = new Laser(treeDScan.dataArray(), treeDScan.dataCounts(), treeDScan.dataRows(), treeDScan.dataStepSize());
        DisplayObject d = shapes.get(i++);
        d.updateShape3D(laser);
    }

    
    /**
     * gotoCount reports whether the move worked; on failure, such as past the last record, the
     * shapes stay as they were, but the count is still printed.
     */
    public void advance() {
        if (dataFile.gotoCount(dataFile.current() + 1)) {
            updateMsuLog();
        }
        System.out.println("Count is " + dataFile.current());
    }

    public void backup() {
        if (dataFile.gotoCount(dataFile.current() - 1)) {
            updateMsuLog();
        }
        System.out.println("Count is " + dataFile.current());
    }

    /**
     * Has no lasting effect on the view, since updateZTransform overwrites zCenter from skin
     * before using it.
     */
    public void setZCenter(Vector3f c) {
        zCenter = c;
	}
    
    public Vector3f getZCenter() { return zCenter; }
    
    /** Set the class wide scale for z */
    public void setZScale(float s) { zScale = s; }
    
    /** This functions repeatedly to adjust the view of the laser and log */
    public void updateZTransform() {
        // Moves the chosen log point, zOffset further along z, to the origin, then scales
        // uniformly by zScale. changeZ.mul(baseZ) applies the translation first: with a centre z
        // of 200, zOffset 12 and zScale 0.05, a point at z 232 becomes 20, then 1.0.
        zCenter = skin.getCenter(position); // new log center
        // The next line is the translation portion alone for the
        // moment.
        Transform3D baseZ = new Transform3D(identity,
                                            new Vector3f(-zCenter.x, -zCenter.y, -zCenter.z - zOffset), 1.0f);
        Transform3D changeZ = new Transform3D(identity, zero, zScale);
        changeZ.mul(baseZ);
        zTransform.setTransform(changeZ);
    }
    
    static { zero = new Vector3f(0.0f, 0.0f, 0.0f); }


    /** input file names and value */
    static void getOptions(String argv[]) {
        // Only "-f name" is read; any other argument, or "-f" as the last argument, prints usage
        // and parsing goes on; a repeated -f keeps the last name.
        for (int i = 0; i < argv.length; i++) {
            if (argv[i].equals("-f") && ((i + 1) < argv.length)) {
                initFile = argv[i+1];
                i++;
            } else {
                System.err.println("Usage: [-f logfile]");
            }
        }
    }
    
    /**
     * Shows a splash on a plain Frame while the look and feel, options and Display are set up,
     * then disposes it once the main frame is shown.
     */
    public static void main(String argv[]) {
        Frame f = new Frame();
        SplashWindow sw = new SplashWindow(f);
        try { // Okay now ready to show main panel.
            UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
        } catch (Exception exc) {
            System.out.println("Error loading L&F: " + exc);
        }
        WindowListener l = new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                System.exit(0);
            }
        };
        JFrame frame = new JFrame("Tree-D Systems");
        frame.addWindowListener(l);
        // Must run before new Display, because the constructor reads initFile to choose the data
        // file.
        getOptions( argv ); // can get file input names.
        new Display(frame);
        frame.setSize(808, 621);
        frame.show();
        sw.dispose();
        f.dispose();
    };
}
