package plugin.anim;

import java.io.Serializable;

/** Held by RigidAnimation as a field that is never set; no members are used. */
public class TimeControlPanel implements Serializable {
}
