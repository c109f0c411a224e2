package green;

/**
 * A group for things that can be displayed / be hidden.
 * 
 */

public class DisplayObject {

    private String label;
    
    
    private javax.media.j3d.Shape3D shape3d;
    
    // false after constructed until attached true after attached 
    // until deattacked.
    private boolean visible;
    
    private javax.media.j3d.Group parent;
    private javax.media.j3d.BranchGroup me; 

    
    /**
     * parent is set before updateShape3D() runs while visible is still false, so that call only
     * builds a fresh group and adds nothing to the parent yet.
     */
    DisplayObject( String L , javax.media.j3d.Shape3D s ,javax.media.j3d.Group gp ,boolean vis) { 

	label = L;
	parent = gp;
	visible = false;// not visible until attached
	updateShape3D(s);// set the shape 1st
	
	if (vis) { attach(); }// now really attach, if ordered

	
    }
    
    public String getLabel() { return(label); } 
    public boolean getVisible() { return visible; }
    
    public void deattach() { // remove line so invisible
	if (visible) {
	   me.detach();	   
	   visible = false;
	}
    }
    public void attach() // make line visible 
    {
	if (visible==false) 
	{
	    parent.addChild( me );
	    visible = true;
	}
    }
    
    public void updateShape3D(javax.media.j3d.Shape3D s) // set the body
    { 
	if (visible) {
	    me.detach();
	}
	// A fresh group per shape, since ALLOW_DETACH has to be set before the group goes live, and
	// deattach() and updateShape3D() both need it.
	me = new javax.media.j3d.BranchGroup();
		
	me.setCapability(javax.media.j3d.BranchGroup.ALLOW_DETACH);
		
	// update the member Shape3D (overwrrites previous Shape3D!)
	shape3d = s;
	
	me.addChild(s);
	
	if ( visible) {
	    parent.addChild( me );
	}
	    
	
    }
}
