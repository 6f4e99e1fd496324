/*
 * Wraps the part_start and net_start references in a Serializable holder, so deepCopy can
 * duplicate both object graphs in one serialization round trip.
 */
package lib;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

final class Jvars1 implements Serializable{
private static final long serialVersionUID = 1L;
Jcompt part_start;
Jnet net_start;
/**
 * Writes vv to an in-memory byte array and reads it back as a new object graph. Jcompt, Jnet and
 * everything they reach must therefore be Serializable. On any exception the stack trace is
 * printed and the original vv is returned uncopied.
 */
static Jvars1 deepCopy(Jvars1 vv) {
    ObjectOutputStream oos = null;
    ObjectInputStream ois = null;
    try
    {
       ByteArrayOutputStream bos = new ByteArrayOutputStream();
       oos = new ObjectOutputStream(bos);
       // serialize and pass the object
       oos.writeObject(vv);
       ois = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()));
       // return the new object
       vv=(Jvars1)ois.readObject();
       oos.close();
       ois.close();
    }
    catch(Exception e)
    {
        e.printStackTrace();
    }
    finally
    {
        try
        {
            // Closes whichever streams are still open if an exception skipped the earlier close
            // calls, ignoring any close errors.
            if(oos != null){oos.close();oos=null;}
        }catch(IOException ex){}
 
        try
        {
            if(ois != null){ois.close();ois=null;}
        }catch(IOException ex){}
    }
    return vv;
}
}
