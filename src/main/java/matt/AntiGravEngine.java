package matt;

import java.awt.geom.Point2D;

/**
 * A point source whose push is mass divided by distance raised to dropOff, always returned with a
 * negative sign.
 */
public class AntiGravEngine {
    
    private double x;
    private double y;
    private double dropOff;
    private double mass;
    
    //set location of engine
    public void setLocation(double newX, double newY) {
        x = newX;
        y = newY;
    }
    
    //set strength of engine
    //default dropoff = square
    public void setForce(double force) {
        mass = force;
        dropOff = 2;
    }
    
    //set strength of engine
    //define dropoff
    public void setForce(double force, double d) {
        mass = force;
        dropOff = d;
    }
    
    //get the decaying (negative) force for a given distance from engine
    public double getActingForceDist(double distance) {
        // With mass 100 and dropOff 2, a distance of 10 gives -1, and a distance of 0 gives
        // negative infinity.
        return (mass / Math.pow(distance,(dropOff)))*-1;
    }
    
    //get the decaying (negative) force acting on a given point
    public double getActingForcePoint(double pointX, double pointY) {
        double distance = Point2D.distance(pointX,pointY,getX(),getY());
        return (mass / Math.pow(distance,(dropOff)))*-1;
    }
    
    public double getX() {
        return x;
    }
    
    public double getY() {
        return y;
    }

    public double getForce() {
        return mass;
    }
    
    public AntiGravEngine() {
        setLocation(0,0);
        setForce(0,0);
    }
}
