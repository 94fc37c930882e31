/*
 * Holds an x, y position with an int value v; newFollowedEdge returns a new instance instead of
 * changing this one.
 */
package hpkg.tk.ImageFilter;

public class HFollowedEdge{
	int _x, _y, _v;
	public HFollowedEdge(){}
	public HFollowedEdge(int x, int y, int v){
		this();
		_x=x;_y=y;_v=v;
	}
	public int x(){return _x;}
	public int y(){return _y;}
	public int v(){return _v;}
	public HFollowedEdge newFollowedEdge(int x, int y, int v){
		return new HFollowedEdge(x,y,v);
	}
};
