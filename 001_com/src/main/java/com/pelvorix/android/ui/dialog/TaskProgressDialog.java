/*
 * Shows a Task's progress in a TransferProgressView with buttons to close, cancel and pause or
 * resume, and listens for state changes to report the outcome and close itself. The constructor
 * attaches the content view's listener to the task, and dismiss removes it. The state listener
 * handles status 4 (finished) and status 5 (stopped with a result). Messages are posted through a
 * Handler bound to the constructing thread's looper, so toasts and TransferErrorDialog are shown
 * there. Subclasses can override onTaskDone, onTaskSkipped, getBusyText and getDoneText.
 */
package com.pelvorix.android.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.widget.Toast;

import com.pelvorix.android.pop.DialogTaskHandler;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.ui.view.ToastUtils;
import com.pelvorix.android.util.CommonUtils;
import com.pelvorix.android.view.TransferProgressView;

import app.core.Task;
import app.core.TaskEvent;
import app.core.TaskListener;

public class TaskProgressDialog extends AppDialog{
	
	private Handler handler;
	
	private TransferProgressView contentView;
	
	private Task task;
	
	private OnClickListener confirmListener;
	
	public final OnClickListener cancelListener;
	
	private OnClickListener resumeListener;
	
	private OnClickListener pauseListener;
	
	/**
	 * Set when a showing dialog is dismissed; the state listener checks it so the dialog does not
	 * dismiss itself a second time.
	 */
	private boolean dismissing = false;

	/**
	 * Kept here as well so dismiss can notify the listener even when the dialog is not showing.
	 */
	private OnDismissListener dismissListener;

    public TaskProgressDialog(Context context, String title, Task task) {
    	this(context, title, null, task);
    	setCancelable(false);
    }
	
    public TaskProgressDialog(Context context, String title, String destText, final Task task) {
        super(context);
        setCancelable(false);
        setTitle(title);
        
        contentView = new TransferProgressView(context, null, destText);
        setContentView(contentView.getRootView());
        
        handler = new Handler();
        
        // Decisions the task asks for during its run are handled by a DialogTaskHandler on this
        // context.
        task.setDecisionListener(new DialogTaskHandler(context));
        confirmListener = new DialogInterface.OnClickListener() {
            
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        };
        cancelListener = new DialogInterface.OnClickListener() {
            
            public void onClick(DialogInterface dialog, int which) {
                if (task.isCancellable()) {
                    dismiss();
                    task.cancel();
                }            	
            }
        };
        // Each of the two neutral-button listeners installs the other one with the opposite label
        // after it acts, so a single button toggles.
        resumeListener = new DialogInterface.OnClickListener() {

            
            public void onClick(DialogInterface dialog, int which) {
                if (task.isPaused()) {
                	task.pause();
    				setNeutralButton(getString(R.string.progress_button_resume), pauseListener);
                }
            }
        };

        pauseListener = new DialogInterface.OnClickListener() {

            
            public void onClick(DialogInterface dialog, int which) {
                if (task.isPaused()) {
                	task.resume();
    				setNeutralButton(getString(R.string.progress_button_pause), resumeListener);
                }
            }
        };
        
        // The button set depends on whether the task is paused at construction. A paused task gets
        // right, neutral and left buttons, and state 3 chooses the neutral label; any other task
        // gets only confirm and cancel.
        if (task.isPaused()) {
        	setRightButton(getString(2131820622), confirmListener);
        	
            if (task.getState() == 3) {
        		setNeutralButton(getString(R.string.progress_button_resume), pauseListener);
        	} else {
        		setNeutralButton(getString(R.string.progress_button_pause), resumeListener);
        	}

            setLeftButton(getString(R.string.confirm_button_cancel), cancelListener);        	
        } else {
	        setConfirmButton(getString(2131820622), confirmListener);
	        setCancelButton(getString(R.string.confirm_button_cancel), cancelListener);
        }
        
        task.addHandler(contentView.taskListener);
        task.addStateListener(taskListener);
        this.task = task;
        
        // Replays the stats the task already has, so the view shows current progress before the
        // next update arrives.
        if (task.stats != null) {
        	contentView.taskListener.onProgress(task, task.stats);
        }
        
    }
    
    /**
     * Status 4 shows the done text, dismisses, then calls onTaskDone. Status 5 uses the result's
     * text as the message and calls onTaskSkipped; without that text it falls back to the busy
     * text. Both paths dismiss unless dismissing is already set.
     */
    private TaskListener taskListener = new TaskListener() {
		
		@Override
		public void onStateChanged(Task task, int opCode, int status) {
			// 4: finished, 5: stopped with a result message
			if (status == 4) {
				try {
					final String message = getDoneText();
					if (!CommonUtils.isBlank(message)) {
						handler.post(new Runnable() {
							
							public void run() {
								ToastUtils.showText(getContext(), message, Toast.LENGTH_LONG);
								
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
								
				if (!TaskProgressDialog.this.dismissing) {
					TaskProgressDialog.this.dismiss();
				}
				onTaskDone(task);
			} else if (status == 5) {
				String message = getPayloadTitle(task.getResult());
				if (message != null) {
					onTaskSkipped(task);
				} else {
					message = getBusyText();
				}
				if (!CommonUtils.isBlank(message)) {
					// Code 12 expects a Long[] payload: the bytes needed and the bytes free, for
					// TransferErrorDialog. Codes 13 and 14 swap in fixed messages.
					if (task.getResult().code == 12) {
						handler.post(new Runnable() {
							
							public void run() {
								Long[] times = (Long[]) getPayload(task.getResult());
								
								new TransferErrorDialog(getContext(), times[0], times[1]).show();
							}
						});
					} else {
						// Codes 13 and 14 override whatever text the result carried; any other
						// code shows that text as it is.
						if (task.getResult().code == 13) {

							message = getContext().getString(R.string.progress_file_exists_exit);
						} else if (task.getResult().code == 14) {

							message = getContext().getString(R.string.progress_file_skip_exit);
						}

						showMessage(message);
					}
				}
								
				if (!TaskProgressDialog.this.dismissing) {
					TaskProgressDialog.this.dismiss();
				}				
			}
		}
	};
    
    protected void onTaskDone(Task task) {
		
	}
    
    protected void onTaskSkipped(Task task) {
		
	}
    
    protected String getBusyText() {
        return task.getDescription() + " " + getString(R.string.progress_state_busy);
    }

    protected String getDoneText() {
        return task.getDescription() + " " + getString(R.string.progress_state_done);
    }
    

    /**
     * Returns the MessageResult value, or the boxed Integer -1 when the event or its data is
     * missing.
     */
    protected Object getPayload(TaskEvent message) {
    	if (message != null && message.data != null) {
    		TaskEvent.MessageResult rs = (TaskEvent.MessageResult) message.data;
    		return rs.value;
    	}
		return -1;
	}
    
    /**
     * Returns null when the event or its data is missing, which sends status 5 to the busy-text
     * fallback.
     */
    protected String getPayloadTitle(TaskEvent message) {
    	if (message != null && message.data != null) {
    		TaskEvent.MessageResult rs = (TaskEvent.MessageResult) message.data;
    		return rs.text;
    	}
		return null;
	}
    
    private void showMessage(final String message) {
		handler.post(new Runnable() {
			
			public void run() {
				ToastUtils.showText(getContext(), message, Toast.LENGTH_LONG);
				
			}
		});
    }

	/**
	 * When the dialog is not showing, only the stored listener is called, so callers still learn
	 * that it is closed. Otherwise the progress handler is detached from the task before the
	 * dialog closes.
	 */
	@Override
	public void dismiss() {
		if(!isShowing()){
			if (dismissListener != null) {
				dismissListener.onDismiss(this);			
			}
			return;
		}
		dismissing = true;
		task.removeHandler(contentView.taskListener);
		super.dismiss();
	}
	
	@Override
	public void setOnDismissListener(OnDismissListener listener) {
		dismissListener = listener;
		super.setOnDismissListener(listener);
	}
}
