package matt;

import java.awt.Color;
import java.awt.geom.Point2D;

import robocode.Bullet;
import robocode.BulletHitEvent;
import robocode.BulletMissedEvent;
import robocode.DeathEvent;
import robocode.HitByBulletEvent;
import robocode.HitRobotEvent;
import robocode.HitWallEvent;
import robocode.Robot;
import robocode.ScannedRobotEvent;
import robocode.WinEvent;

/**
 * Picks a movement mode and a targeting method by taking the highest score in two static tables,
 * then raises or lowers those scores on hits, misses, wins and deaths.
 */
public class UnderDark3 extends Robot  {

    //The Super (UberBOT)
    
    boolean lrp = false;
    double circ = 0.0;
    int NoSee = 0;
    
    //corner, enemy and center AG engines
    AntiGravEngine ag_ll = new AntiGravEngine();
    AntiGravEngine ag_lr = new AntiGravEngine();
    AntiGravEngine ag_ul = new AntiGravEngine();
    AntiGravEngine ag_ur = new AntiGravEngine();
    AntiGravEngine ag_enemy = new AntiGravEngine();
    AntiGravEngine ag_center = new AntiGravEngine();
    
    //control by onScan or scan?
    boolean interupt = true;
    
    //scanner variables
    int direction = 1;
    int scanNum = 0;
    
    //movement variables
    int mode = 0;
    int targeting = 1;
    
    //game variables
    double battleFieldWidth;
    double battleFieldHeight;
    
    //target history variables
    double lastHeading = 0.0;
    double lastV = 0.0;
    double lastRawV = 0.0;
    double lastEnemyY = 0.0;
    double lastEnemyX = 0.0;   
    
    //single enemy bearing
    double bearing = 0.0;
    boolean gotBearing = false;
    
    long scanTime = 0;
    double cornerRange = 0.0;
    double lastX = -100,lastY = -100;
    double sameSpotTol = 0;
    
    //name of this robot
    String myName,enemyName;
    
    //mode probabilities
    static int maxMode = 9;
    static int maxTargeting = 3;
    /**
     * Scores indexed by mode and targeting number; the highest is used on each scan. run()
     * assigns every entry in a battle's first round; later rounds keep what was learned.
     */
    static double[] modeNN = new double[maxMode];
    static double[] targetingNN = new double[maxTargeting];
    static int maxOp;
    
    public void run() {
        
        maxOp=getOthers();
        
        // Probabilties
        if(getRoundNum()==0) {
            modeNN[0] = -1; //circular
            modeNN[1] = 0.5; //random mode
            // Negative infinity stays negative infinity after any reward or penalty, so the score
            // loop never picks these modes; mode 4 can still be forced near corners.
            modeNN[2] = Double.NEGATIVE_INFINITY;//seek enemy
            modeNN[3] = Double.NEGATIVE_INFINITY;//rand circular
            modeNN[4] = Double.NEGATIVE_INFINITY;//head for center
            modeNN[5] = Double.NEGATIVE_INFINITY;//radar focus
            modeNN[6] = Double.NEGATIVE_INFINITY;//sit in corner
            modeNN[7] = -0.5;//evade bullets
            modeNN[8] = 1.0;//random move around enemy
            
            // The score loop never picks hold fire; only the shared-name rule in onScannedRobot
            // selects it.
            targetingNN[0] = Double.NEGATIVE_INFINITY;//hold fire
            targetingNN[1] = 1; //lead aim
            targetingNN[2] = -1;//point blank
        }
            
            myName=getName();
            
            //robot color
            setColors(Color.gray,Color.gray,Color.yellow);
            
            // Gun and radar turn independently of the body, so body turns do not disturb aiming or
            // the radar sweep.
            setAdjustGunForRobotTurn(true);
            setAdjustRadarForRobotTurn(true);
            setAdjustRadarForGunTurn(true);
            
            battleFieldWidth = getBattleFieldWidth();
            battleFieldHeight = getBattleFieldHeight();
            
            cornerRange = battleFieldWidth/10.0;
            cornerRange = 75;
            
            //Fixed default corner AG engines
            ag_ll.setLocation(0,0);
            ag_ll.setForce(100);
            ag_ul.setLocation(battleFieldHeight,0);
            ag_ul.setForce(100);
            ag_lr.setLocation(0,battleFieldWidth);
            ag_lr.setForce(100);
            ag_ur.setLocation(battleFieldHeight,battleFieldWidth);
            ag_ur.setForce(100);
            ag_center.setLocation(battleFieldWidth/2.0,battleFieldWidth/2.0);
            ag_center.setForce(100,3);
            
            ag_enemy.setLocation(-100,-100);
            ag_enemy.setForce(200);

	    //move to a corner
            if(maxOp>1) {
                // Only in melee. While interupt is false, onScannedRobot returns at once, so no
                // scan can start another move or shot partway through the drive.
                interupt=false;
                Point2D start = new Point2D.Double(getX(),getY());
                // Corner targets sit 18 px in from each wall, half the 36 px robot width.
                Point2D LL = new Point2D.Double(18,18);
                Point2D LR = new Point2D.Double(battleFieldWidth-18,18);
                Point2D UL = new Point2D.Double(18,battleFieldHeight-18);
                Point2D UR = new Point2D.Double(battleFieldWidth-18,battleFieldHeight-18);
                double distLL = start.distance(LL);
                double distLR = start.distance(LR);
                double distUL = start.distance(UL);
                double distUR = start.distance(UR);
                if(getY()>battleFieldHeight/2.0){
                    //move to upper corner
                    if(distUR<distUL){
                        turnRight(normalizeBearing(absoluteBearing(getX(),getY(),UR.getX(),UR.getY())-getHeading()));
                        turnRadarLeft(normalizeBearing(getHeading()));
                        ahead(distUR);
                        }
                    else
                        {
                        turnRight(normalizeBearing(absoluteBearing(getX(),getY(),UL.getX(),UL.getY())-getHeading()));
                        turnRadarLeft(normalizeBearing(getHeading()));
                        ahead(distUL);
                        }
                    }
                else {
                    //move to lower corner
                    if(distLR<distLL){
                        turnRight(normalizeBearing(absoluteBearing(getX(),getY(),LR.getX(),LR.getY())-getHeading()));
                        turnRadarLeft(normalizeBearing(getHeading()));
                        ahead(distLR);
                        }
                    else {
                        turnRight(normalizeBearing(absoluteBearing(getX(),getY(),LL.getX(),LL.getY())-getHeading()));
                        turnRadarLeft(normalizeBearing(getHeading()));
                        ahead(distLL);
                        }
                    }
                interupt = true;
                //at this point, the robot is in a corner
            }
            
            // Each pass makes one full radar sweep.
            while (true) {
                
                //Scan this sucka
                turnRadarRight(360);
                if(maxOp>1){
                }
                // NoSee counts sweeps with no scan once five or fewer opponents remain.
                // onScannedRobot resets it, and from 25 on the robot moves 100 px each sweep until
                // something is seen.
                if(getOthers()<=5)
                    NoSee++;
                if(NoSee>=25)
                    moveAhead(100);
            }
    }
    
    public void onScannedRobot(ScannedRobotEvent e){
	    
            if(interupt==false)
                return;
            NoSee = 0;
            circ = Double.POSITIVE_INFINITY;
            
            // Ticks since the previous scan of any robot, used to turn displacement into speed.
            long velocityTime = getTime() - scanTime;
            scanTime = getTime();
            
            //Untransformed raw data
            double dist = e.getDistance();
            
            //Use my current location to plot an arc
            double playerX = getX();
            double playerY = getY();
            
            //where he at?
            // The bearing below is absolute, in radians, clockwise from north. x uses sin and y
            // uses cos because heading 0 points up the y axis.
            double bearing = (Math.toRadians(getHeading())+e.getBearingRadians())%(2*Math.PI);
            
            //enemy position
            double enemyX = playerX+dist*Math.sin(bearing);
            double enemyY = playerY+dist*Math.cos(bearing);
            
            //enemyV = raw velocity
            // enemyV below is the distance moved since the last scan divided by the elapsed ticks,
            // signed by the last seen velocity sign. 40 px over 5 ticks with forward motion gives
            // 8. Until a nonzero velocity has been seen, lastRawV is 0, so enemyV is 0; it is 0 too
            // when the previous scan was of another robot.
            double enemyV = e.getName().equals(enemyName) ? Point2D.distance(enemyX,enemyY,lastEnemyX,lastEnemyY)/velocityTime*lastRawV : 0;
            
            // The enemy anti-grav source follows the latest scanned position; mode 7 reads it.
            ag_enemy.setLocation(enemyX,enemyY);
            
            lastEnemyY = enemyY;
            lastEnemyX = enemyX;
            
            if(getOthers()==1){
                gotBearing = true;
                bearing = e.getBearing();
                }
            
            //Enemy velocity vector
            double enemyHeading = e.getHeadingRadians();
            // Change of enemy heading since the previous scan of the same robot, in radians.
            double turnRate = e.getName().equals(enemyName) ? enemyHeading-lastHeading : 0;

	    //modes
            targeting=1;
            mode = 0;
            int lastMode=0;
            double hiMode = Double.NEGATIVE_INFINITY;
            // The >= lets a later index win ties. With the starting scores, mode 8 (1.0) is
            // chosen.
            for(int loopMode=0;loopMode<maxMode;loopMode++){
                if(modeNN[loopMode]>=hiMode){
                    hiMode=modeNN[loopMode];
                    lastMode=loopMode;
                    }
                }
            mode = lastMode;
            
            //targeting
            int lastT=0;
            double hiT=Double.NEGATIVE_INFINITY;
            // The > lets the earlier index win ties. With the starting scores, lead aim (1) is
            // chosen.
            for(int loopT=0;loopT<maxTargeting;++loopT){
                if(targetingNN[loopT]>hiT){
                    hiT=targetingNN[loopT];
                    lastT=loopT;
                    }
                }
            targeting = lastT;
            
            //forced modes
            // These four checks force mode 4 when within cornerRange (75 px) of a corner on both
            // axes, e.g. at (50, 60). Mode 4 has no move of its own and runs only the shared
            // center step.
            if(getX()<cornerRange&&getY()<cornerRange)
                mode = 4;
            
            if(getX()<cornerRange&&getY()>(battleFieldHeight-cornerRange))
                mode = 4;
            
            if(getX()>(battleFieldWidth-cornerRange)&&getY()<cornerRange)
                mode = 4;
            
            if(getX()>(battleFieldWidth-cornerRange)&&getY()>(battleFieldHeight-cornerRange))
                mode = 4;

	    //Targeting If a dead bot, use pointblank
            if(e.getEnergy()==0&&e.getVelocity()==0) targeting = 2;
            
            //hold fire on a robot sharing our name prefix
            if(e.getName().length()>=14){
                // Only in melee. subSequence on our own name also needs at least 14 characters.
                if(getOthers()>1) {
                    if(getName().subSequence(0,14).equals(e.getName().subSequence(0,14))) targeting = 0;
                }
            }
            
            boolean target = false;
            // An out-of-range targeting value reaches default, which sets hold fire, so the next
            // pass ends the loop.
            while(!target) {
                
                switch(targeting){
                    
                    case 0:
                        
                        target = true;
                        break;
                        
                    case 1:{
                        //This is where we shoot
                        //Firing power is 1 at 500 pix, capped between 0.1 and 3
                        double power = (500/e.getDistance());
                        // 500 / distance: 250 px gives 2, 100 px gives 5 capped to 3, and 2000 px
                        // gives 0.25, above the 0.1 floor.
                        if (power>3) power = 3;
                        if (power<0.1) power = 0.1;
                        
                        //cycle number and distance to bullet
                        double bulletV,enemyH,gunH,predictD,predictX,predictY, theta = 0,time2 = 0,t = 0,timeTheta = 0;
                        double tolerance = 0.4;
                        //find velocity and cycles to collision
                        bulletV = 20 - 3*power;
                        enemyH = e.getHeadingRadians();
                        gunH = getGunHeading();
                        predictD = e.getDistance();
                        predictX = enemyX;
                        predictY = enemyY;
                        // Bullet speed is 20 - 3 * power. Power 2 flies at 14 px per tick, so at
                        // 250 px time0 is about 17.9 ticks.
                        double time0 = dist/(bulletV);
                        int deltaT = 0;
                        double lastDiff = Double.POSITIVE_INFINITY;
                        //Try time offsets around the straight travel time and keep the
                        //gun angle whose predicted position best matches the bullet flight time
                        deltaT = -700;
                        // This tries 1401 candidate times, from time0 - 700 to time0 + 700 in
                        // one-tick steps. Each predicts a straight-line position at enemyV along
                        // the heading plus turnRate.
                        while(deltaT<=700){
                            t = time0 + deltaT;
                            predictX = enemyX + enemyV*t*Math.sin(enemyH+turnRate);
                            predictY = enemyY + enemyV*t*Math.cos(enemyH+turnRate);
                            //inside of walls
                            // The clamp keeps the prediction 18 px inside the walls, where a robot
                            // center can be.
                            if(predictX<18) predictX = 18;
                            else if(predictX>battleFieldWidth-18) predictX = battleFieldWidth-18;
                            if(predictY<18) predictY = 18;
                            else if(predictY>battleFieldHeight-18) predictY = battleFieldHeight-18;
                            predictD = Point2D.Double.distance(playerX,playerY,predictX,predictY);
                            timeTheta = absoluteBearing(playerX,playerY,predictX,predictY);
                            timeTheta = normalizeBearing(timeTheta-gunH);
                            // Candidate time is flight time plus the signed gun turn divided by 20
                            // degrees per tick.
                            time2 = predictD/bulletV + timeTheta/20;
                            // The <= lets a later candidate replace an equal match; theta keeps
                            // the gun turn of the best one.
                            if(Math.abs(t-time2)<=lastDiff){
                                theta = absoluteBearing(playerX,playerY,predictX,predictY);
                                theta = normalizeBearing(theta-gunH);
                                lastDiff = Math.abs(t-time2);
                                }
                            deltaT++;
                            }
                        turnGunRight(theta);
                        shoot(power);
                        target = true;
                        break;
                        }
                        
                    case 2:
                        //Point blank: strong volley straight at the target
                        double powerHead = (600/e.getDistance());
                        // 600 / distance is not capped here; shoot() still fires only when the
                        // power is below our energy.
                        turnGunRight( normalizeBearing(getHeading() - getGunHeading() + e.getBearing()) ); //Fire directly at target
                        shoot(powerHead);
                        target = true;
                        break;
                        
                    default:
                        targeting = 0;
                    }
                }
            
            //Movement - choose a movement based on a mode
            
            boolean modego = false;
            while(!modego) {
                
                // Cases that end with continue set modego and skip the shared center step. Cases 3
                // and 4 break out of the switch and run it.
                switch(mode) {
                    //Case 1 - Randomly change direction every ~ 200 pixels
                    case 0: {
                        
                        // Offset from perpendicular is 20 * direction, reversed inside 250 px;
                        // otherwise it is 13 * direction.
                        int getClose = 20*direction;
                        if (e.getDistance() < 250) getClose *= -1;
                        else getClose = 13*direction;
                        double turn = normalizeBearing(e.getBearing() + 90 - getClose);
                        // The cast term is 1..80, so the move is 71..150 px.
                        double move = 70 + (int)((Math.random() * 80) + 1);
                        double curX = getX();
                        double curY = getY();
                        double curH = Math.toRadians(getHeading()+turn);
                        double preT = 45;
                        double preX = curX + move*direction*Math.sin(curH);
                        double preY = curX + move*direction*Math.cos(curH);
                        
                        turnRight(turn);
                        moveAhead(move);
                        modego = true;
                        continue;
                        }
                        
                    case 1: {
                        // Direction flips on every scan, so the 200 px dodge alternates sides.
                        direction *= -1;
                        double getCloseD = 20*direction;
                        if (e.getDistance() < 250) getCloseD *= -1.0;
                        else getCloseD = 13*direction;
                        double dodgeT = e.getBearing() + 90 - getCloseD;
                        
                        double dodgeM = 200;
                        double myX = getX();
                        double myY = getY();
                        double myH = Math.toRadians(getHeading()+dodgeT);
                        double turnD = 45;
                        double preXd = myX + dodgeM*direction*Math.sin(myH);
                        double preYd = myY + dodgeM*direction*Math.cos(myH);
                        
                        turnRight(dodgeT);
                        moveAhead(dodgeM);
                        modego = true;
                        continue;
                        }
                        
                    case 2: {
                        int oldD = direction;
                        direction = 1;
                        // Turns toward the enemy plus 31..65 degrees and covers a fifth of the
                        // distance. Direction is held at 1 for the move and restored after.
                        turnRight(e.getBearing()+(30+(int)((Math.random() * 35) + 1)));
                        moveAhead(e.getDistance()/5);
                        direction = oldD;
                        
                        modego = true;
                        continue;
                        }
                        
                    case 3: {
                        // Random right turn of 1..35 degrees and a move of 101..150 px.
                        int t = (int)((Math.random() * 35) + 1);
                        int g = (int)((Math.random() * 50) + 1);
                        turnRight(t);
                        moveAhead(100+g);
                        
                        modego = true;
                        break;
                        }
                        
                    case 4: //head for the center
                        break;
                        
                    case 5:
                        modego = true;
                        continue;
                        
                    case 6: { //Move to closest corner
                        Point2D start = new Point2D.Double(getX(),getY());
                        Point2D LL = new Point2D.Double(18,18);
                        Point2D LR = new Point2D.Double(battleFieldWidth-18,18);
                        Point2D UL = new Point2D.Double(18,battleFieldHeight-18);
                        Point2D UR = new Point2D.Double(battleFieldWidth-18,battleFieldHeight-18);
                        double distLL = start.distance(LL);
                        double distLR = start.distance(LR);
                        double distUL = start.distance(UL);
                        double distUR = start.distance(UR);
                        if(getY()>battleFieldHeight/2.0){
                            //move to upper corner
                            if(distUR<distUL){
                                turnRight(normalizeBearing(absoluteBearing(getX(),getY(),UR.getX(),UR.getY())-getHeading()));
                                ahead(distUR);
                                }
                            else{
                                turnRight(normalizeBearing(absoluteBearing(getX(),getY(),UL.getX(),UL.getY())-getHeading()));
                                ahead(distUL);
                                }
                            }
                        
                        else {
                            //move to lower corner
                            if(distLR<distLL){
                                turnRight(normalizeBearing(absoluteBearing(getX(),getY(),LR.getX(),LR.getY())-getHeading()));
                                ahead(distLR);
                                }
                            else{
                                turnRight(normalizeBearing(absoluteBearing(getX(),getY(),LL.getX(),LL.getY())-getHeading()));
                                ahead(distLL);
                                }
                            }
                        modego = true;
                        continue;
                        }
                        
                    case 7: {
                        //evade bullets
                        double myHeading = Math.toRadians(getHeading());
                        double aheadDist = 100+(int)((Math.random() * 50) + 1);
                        
                        double preT = normalizeBearing(e.getBearing() + 90);
                        double turnAmt = 0;
                        double newX = 0;
                        double newY = 0;
                        double lowForce,turnTo,tempForce;
                        lowForce = Double.POSITIVE_INFINITY;
                        turnTo = 0;
                        tempForce = 0;
                        
                        double myY,myX;
                        myX = getX(); myY = getY();
                        //figure out our anti-grav lists for each point.
                        //Choosing lowest chance of being hit.
                        turnAmt = -60;
                        // Samples turns from -60 to 60 in 0.05 steps, about 2400 candidates,
                        // keeping the lowest summed force.
                        while(turnAmt<=60){
                            tempForce=0;
                            newX = playerX + aheadDist*direction*Math.sin(myHeading+Math.toRadians(turnAmt+preT));
                            newY = playerY + aheadDist*direction*Math.cos(myHeading+Math.toRadians(turnAmt+preT));
                            
                            tempForce += ag_enemy.getActingForcePoint(newX,newY);
                            // These wall terms use the current position, so they shift every
                            // candidate equally; only the enemy term changes the choice.
                            tempForce += 100.0/Math.pow(myX,2.0)*-1;
                            tempForce += 100.0/Math.pow(myY,2.0)*-1;
                            tempForce += 100.0/Math.pow((battleFieldWidth - myX),2.0)*-1;
                            tempForce += 100.0/Math.pow((battleFieldHeight - myY),2.0)*-1;
                            
                            if(tempForce<lowForce){
                                lowForce = tempForce;
                                turnTo = (turnAmt+preT);
                                }
                            else if(tempForce == lowForce&&Math.abs(turnAmt)>turnTo){
                                lowForce = tempForce;
                                turnTo = (turnAmt+preT);
                                }
                            turnAmt += 0.05;
                            }
                        
                        turnRight(normalizeBearing(turnTo));
                        moveAhead(aheadDist);
                        modego = true;
                        continue;
                        }
                        
                    case 8: {
                        // Move of 51 to under 301 px.
                        double rndAhead = 50+((Math.random() * 250)+1);
                        double rndTurn = -80+((Math.random() * 160)+1);
                        rndTurn = e.getBearing() + 90;
                        rndTurn -= 50;
                        // The final turn is perpendicular to the enemy (bearing + 90), shifted by
                        // -49 to under +51 degrees.
                        rndTurn += (Math.random() * 100)+1;
                        turnRight(normalizeBearing(rndTurn));
                        moveAhead(rndAhead);
                        modego = true;
                        continue;
                        }
                        
                    default:{
                        mode =5;
                        continue;
                        }
                    }
                
                //move part of the way toward the center of the field
                double turnToCenter = absoluteBearing(getX(),getY(),battleFieldWidth/2.0,battleFieldHeight/2.0);
                // Turns toward the field center plus a 40 degree strafe offset.
                turnToCenter = normalizeBearing(turnToCenter - getHeading());
                double more = -20+(Math.random() * 40)+1;
                more = 40; //strafe
                if((Math.random() * 2) > 1) more *= -1;
                turnRight(normalizeBearing(turnToCenter+more));
                // Covers a fifth of the remaining distance: 200 px from center gives 40 px.
                ahead(Point2D.distance(getX(),getY(),battleFieldWidth/2.0,battleFieldHeight/2.0)/5.0);
                // Direction resets to forward after the center step.
                direction = 1;
                modego = true;
                }
            
            scanNum++;
            
            //Update the history tables
            lastHeading = enemyHeading;
            lastV = enemyV;
            enemyName = e.getName();
            // Only the sign of the enemy velocity is kept; a zero reading leaves the previous
            // sign.
            if(e.getVelocity()>0.0) lastRawV = 1.0;
            if(e.getVelocity()<0.0) lastRawV = -1.0;
            
            //RADAR! sweep back and forth across the target
            turnRadarRight(normalizeBearing(getHeading() - getRadarHeading() + e.getBearing())+40);
            // Together with the turn above, this sweeps from 40 degrees past the enemy back to 40
            // degrees before it.
            turnRadarLeft(80);
            
            //Get points for surviving another scan
            modeNN[mode] += 0.01;
            
            lastX = getX();
            lastY = getY();
            
            }
    
    //When See wall insure we dont get stuck there
    public void onHitWall(HitWallEvent e) {
            // Mode 1 already flips direction on every scan, so it is left alone here.
            if(mode!=1) direction*=-1;
        }
    
    // Winner! ACTIVE Hook
    public void onWin(WinEvent e) {
        out.println("Mode: " + mode);
        out.println("Mode NN: " + modeNN[mode]);
        out.println("Targeting: " + targeting);
        out.println("Targeting NN: " + targetingNN[targeting]);
        
        //reward the mode and targeting used
        modeNN[mode] += 2;
        targetingNN[targeting] += 2;
        
        // Never returns; the robot keeps turning until the round ends.
        while(true){
            turnGunRight(30);
            turnLeft(30);
            turnRadarLeft(30);
            }
        }
    
    //DEATH! Active Hook
    public void onDeath(DeathEvent e) { //Died :(
            out.println("Mode: " + mode);
            out.println("Mode NN: " + modeNN[mode]);
            out.println("Targeting: " + targeting);
            out.println("Targeting NN: " + targetingNN[targeting]);
            
            //penalize the mode and targeting used
            modeNN[mode] -= 2;
            targetingNN[targeting] -= 2;
        }
    
    //OW! Active Hook
    public void onHitRobot(HitRobotEvent e){
            // Reverses the sign of every later moveAhead call.
            direction*=-1;
            
            //penalize the current mode
            modeNN[mode] -= .5;
        }
    
    //move in the current direction
    void moveAhead(double distance){
            // A direction of -1 turns every move into a reverse move.
            ahead(distance*direction);
        }
    
    void shoot(double power) {
            // The < is strict, so a shot never spends all remaining energy.
            if(power<getEnergy()) fire(power);
        }
    
   //Rather than deal with the >180 & <-180 thats out my bearing, use my function
    //normalizeBearing(degrees) and correct the situation
    double normalizeBearing(double angle){
            while(angle>180) angle-=360;
            while(angle<-180) angle+=360;
            // Result lies in -180..180: 270 becomes -90 and -190 becomes 170.
            return angle;
        }
    
    //Ouch! PASSIVE HOOK
    public void onHitByBullet(HitByBulletEvent e){
            modeNN[mode] -= .25;
        }
    
    //WOOT OH YES! PASSIVE HOOK
    public void onBulletHit(BulletHitEvent e){
            targetingNN[targeting] += .25;
        
            if(lrp){
                Bullet b = e.getBullet();
                double scan = absoluteBearing(getX(),getY(),b.getX(),b.getY());
                turnRight(normalizeBearing(scan - getHeading()));
                ahead(Point2D.distance(getX(),getY(),b.getX(),b.getY())-1000);
                lrp = false;
                circ = Double.POSITIVE_INFINITY;
                NoSee = 0;
                }
        }
    
    //DAMN! PASSIVE HOOK
    public void onBulletMissed(BulletMissedEvent e){
            targetingNN[targeting] -= .1;
        }
    
    void longRangeProbe(){
            lrp = true;
            circ = 0.0;
            while(circ<=360.0){
                turnGunRight(1.0);
                fire(0.1);
                circ++;
                }
            lrp = false;
        }
    
    /**
     * Degrees clockwise from north, in 0..360. Offset (1, 1) gives 45, (1, -1) gives 135, (-1, -1)
     * gives 225 and (-1, 1) gives 315. When either offset is exactly zero, no branch matches and 0
     * is returned.
     */
    double absoluteBearing(double x1, double y1, double x2, double y2){
            double xo = x2-x1;
            double yo = y2-y1;
            double hyp = Point2D.distance(x1, y1, x2, y2);
            double arcSin = Math.toDegrees(Math.asin(xo / hyp));
            double bearing = 0;
        
            if (xo > 0 && yo > 0)
                bearing = arcSin;
            else if (xo < 0 && yo > 0)
                bearing = 360 + arcSin;
            else if (xo > 0 && yo < 0)
                bearing = 180 - arcSin;
            else if (xo < 0 && yo < 0)
                bearing = 180 - arcSin;
        
            return bearing;
        }
}
