/*
 * Callback receiving a regular file dropped onto a component through DropFileAdapter.
 */
package board;

import java.io.File;

public interface DropFileListener
{
    void dropFile(File file);
}
