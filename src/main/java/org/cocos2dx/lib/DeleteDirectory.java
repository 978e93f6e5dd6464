/*
 * Deletes a file or a whole directory tree depth-first. Children go before their directory,
 * because File.delete removes only empty directories.
 */
package org.cocos2dx.lib;

import java.io.File;

class DeleteDirectory {

    private static void doDeleteEmptyDir(String dir) {
        boolean success = (new File(dir)).delete();
        if (success) {
            System.out.println("Successfully deleted empty directory: " + dir);
        } else {
            System.out.println("Failed to delete empty directory: " + dir);
        }
    }

    /**
     * Stops at the first failure and returns false, and entries already deleted stay deleted.
     */
    public static boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            // list gives null when the contents cannot be read.
            if (children == null) {
                return false;
            }
            for (int i=0; i<children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }
}
