/*
 * Builds, once at class load, an o.q_2 table of three connectors stored with i under integer keys.
 * One connector maps d_2.c to itself, and a g_2 runs each way between d_2.c and d_2.t.
 */
package d0;

public abstract class h_2 {
   public static final o.q_2 a;

   static {
      c_2 primary = d_2.c;
      int primaryId = primary.c;
      e_2 sameSpaceConnector = new e_2(primary, primary, 1);
      int sourceId = primary.c;
      c_2 secondary = d_2.t;
      // Keys pack the destination id above the source id
      int forwardKey = secondary.c << 6 | sourceId;
      g_2 forwardConnector = new g_2(primary, secondary, 0);
      int reverseKey = sourceId << 6 | secondary.c;
      g_2 reverseConnector = new g_2(secondary, primary, 0);
      o.q_2 sharedEmpty = o.i.a;
      o.q_2 connectors = new o.q_2();
      connectors.i(primaryId | primaryId << 6, sameSpaceConnector);
      connectors.i(forwardKey, forwardConnector);
      connectors.i(reverseKey, reverseConnector);
      a = connectors;
   }
}
