/*
 * Decision requests passed to a single callback, onDecisionRequested, which receives a task and a
 * TaskState describing what must be decided. Each nested subclass of TaskState sets its priority
 * in its constructor (FileTask and ItemTask also set an eventId) and overrides apply to copy
 * positional arguments into its fields. apply checks each argument's type and skips any that don't
 * match, so a wrong or missing argument leaves the field at its default rather than throwing. The
 * answer comes back through the shared fields cancelled, decided, applyToAll and result, plus the
 * answer fields some subclasses add.
 */
package app.core;

import android.net.Uri;

import com.pelvorix.android.util.TypedMap;
import com.pelvorix.fs.FileObject;

public interface AccessTasks {

    /**
     * Called with the task and a state object; the state's subclass and its priority distinguish
     * the kind of decision.
     */
    void onDecisionRequested(Task task, TaskState e);

    /**
     * Base state shared by every decision kind: eventId and priority default to 0, enabled starts
     * true and every other flag starts false.
     */
    class TaskState {
        public boolean  cancelled = false;
        public boolean  enabled = true;
        public int      eventId = 0;
        public int      priority = 0;
        /** Set once the user answered; with applyToAll the answer stands for the rest of the task. */
        public boolean  decided = false;
        public boolean  applyToAll = false;
        /** The answer's code, as each kind of decision defines it. */
        public int      result = 0;

        /**
         * Takes no action here; each subclass reads its own arguments by position, so callers must
         * pass them in the order that subclass expects.
         */
        public void apply(Object ... args) {

        }
    }

    /**
     * eventId 1, priority 1.
     */
    class FileTask extends TaskState {
        public FileObject         source = null;
        public FileObject         destination = null;
        public String           name = null;
        public boolean          overwrite = false;
        /** Set when the conflict comes from a move rather than a copy. */
        public boolean          isMove = false;

        public FileTask() {
            eventId = 1;
            priority = 1;
        }

        /**
         * Positions are 0 name (String), 1 overwrite (Boolean), 2 source and 3 destination
         * (FileObject); source and destination are read only when all four are present, so
         * apply("a.txt", true, src) sets name and overwrite but leaves source null.
         */
        public void apply(Object ... args) {
            if(args != null && args.length > 0) {
                if(args[0] instanceof String) {
                    name = (String) args[0];
                }
                if(args.length > 1) {
                    if(args[1] != null && args[1] instanceof Boolean) {
                        overwrite = (boolean) args[1];
                    }
                }
                if(args.length > 3) {
                    if(args[2] instanceof FileObject) {
                        source = (FileObject) args[2];
                    }
                    if(args[3] instanceof FileObject) {
                        destination = (FileObject) args[3];
                    }
                }
            }
        }

    }

    /**
     * Priority 4 with eventId left at the base default of 0; extras is not set by apply.
     */
    class PlaylistEvent extends TaskState {
        public TypedMap extras = null;

        public PlaylistEvent() {
            super();
            priority = 4;
        }

        @Override
        public void apply(Object... args) {
            if(args != null && args.length > 0) {
                if(args[0] instanceof String) {
                    String path = (String) args[0];
                }
            }
        }
    }

    /**
     * Priority 5; apply fills only path, from a String in the first position, so label, tag and
     * flagged must be set directly.
     */
    class DeleteEvent extends TaskState {
        public String   path = null;
        public String   label = null;
        public String   tag = null;
        public boolean  flagged = false;

        public DeleteEvent() {
            priority = 5;
        }

        @Override
        public void apply(Object... args) {
            if(args != null && args.length > 0) {
                if(args[0] instanceof String) {
                    path = (String) args[0];
                }
            }
        }
    }

    /**
     * eventId 3, priority 6. Only a FileObject in the first position is stored.
     */
    class ItemTask extends TaskState {
        public FileObject   file = null;

        public ItemTask() {
            eventId = 3;
            priority = 6;
        }

        @Override
        public void apply(Object... args) {
            if(args != null && args.length > 0) {
                if(args[0] instanceof FileObject) {
                    file = (FileObject) args[0];
                }
            }
        }
    }

    /**
     * Priority 7.
     */
    class EncryptTask extends TaskState {
        public String   filePath = null;
        public boolean  favorite = false;
        public String   title;
        /** The user's answer: the password (null when cancelled), whether to remember it, and
         * the folder the encrypted copy goes to (null: in place). */
        public String   password;
        public boolean  saveChecked;
        public String   savedPath;

        public EncryptTask() {
            priority = 7;
        }

        @Override
        public void apply(Object... args) {
            // With fewer than three arguments nothing is set, even when the first two would match:
            // apply(path, true) leaves filePath null and favorite false.
            if(args != null && args.length >= 3) {
                if(args[0] instanceof String) {
                    filePath = (String) args[0];
                }
                if(args[1] instanceof Boolean) {
                    favorite = (boolean) args[1];
                }
                if(args[2] instanceof String) {
                    String text = (String) args[2];
                }
            }
        }
    }

    /**
     * Priority 8; apply needs at least two arguments, a String folder path then a Boolean for
     * showHidden, and sets neither when only one is given.
     */
    class DecryptTask extends TaskState {
        public String   folderPath = null;
        public boolean  showHidden = false;
        /** The user's answer, null when cancelled. */
        public String   password;

        public DecryptTask() {
            priority = 8;
        }

        @Override
        public void apply(Object... args) {
            if(args != null && args.length >= 2) {
                if(args[0] instanceof String) {
                    folderPath = (String) args[0];
                }
                if(args[1] instanceof Boolean) {
                    showHidden = (boolean) args[1];
                }
            }
        }
    }

    /**
     * Priority 9; apply reads a String path and a String name from the first two positions and,
     * only when a third Boolean is given, needsGrant; the other fields are set directly.
     */
    class LocalOpTask extends TaskState {
        public Uri      uri = null;
        public String   path = null;
        public String   name = null;
        public String   fileName;
        public boolean  forceRefresh = false;
        public boolean  recursive;
        /** Where the request came from; the answer carries it back for the report. */
        public String   tag;
        public boolean  granted;
        public boolean  needsGrant;
        public boolean  newVersion;
        public boolean  reported;

        public LocalOpTask() {
            priority = 9;
        }

        @Override
        public void apply(Object... args) {
            if(args != null && args.length >= 2) {
                if(args[0] instanceof String) {
                    path = (String) args[0];
                }
                if(args[1] instanceof String) {
                    name = (String) args[1];
                }
                if(args.length > 2 && args[2] instanceof Boolean) {
                    needsGrant = (boolean) args[2];
                }
            }
        }
    }

    /**
     * Priority 10; apply takes targetPath then sourcePath as Strings and an optional third Integer
     * for flags; with one argument nothing is set.
     */
    class MessageTask extends TaskState {
        public String targetPath = null;
        public String sourcePath = null;
        public int flags = 0;
        public String arg;
        public long sizeBytes;
        public String deviceId;

        public MessageTask() {
            priority = 10;
        }

        @Override
        public void apply(Object... args) {
            if(args != null && args.length >= 2) {
                if(args[0] instanceof String) {
                    targetPath = (String) args[0];
                }
                if(args[1] instanceof String) {
                    sourcePath = (String) args[1];
                }
                if(args.length > 2 && args[2] instanceof Integer) {
                    flags = (int) args[2];
                }
            }
        }
    }
}
