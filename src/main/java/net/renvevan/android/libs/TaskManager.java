/*
 * Runs Task callbacks either on new worker threads or, through a Handler, on the thread that built
 * the manager, and counts what is pending so shutdown can wait for it. Each New*Task call goes
 * through m_task_new, which builds a TaskInterface that counts itself in; TaskInterface.Controller
 * then runs it inline, posts it or starts a thread, and the returned Controller can cancel it or
 * block until it finishes. Inside Main, a Status polls cancel, timeout, time limit and manager
 * exit, and can start child tasks on the same manager. Every dispatched task ends in m_run_finish,
 * which marks it finished, lowers m_count_all and wakes waiters. Exit and onDestructor set m_exit,
 * so new tasks are refused and queued ones skip Main.
 */
package net.renvevan.android.libs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;

//****************************************************************
// スレッド管理クラス
//****************************************************************
@Deprecated
public final class TaskManager implements Scope.Destructor {
	/**
	 * Sleeps the calling thread for the given milliseconds; returns null when the sleep completes,
	 * otherwise the caught exception's toString, for example when the thread is interrupted.
	 */
	@Deprecated
	public static String Sleep(final int i_wait_mills) {
		String o_result = null;
		try {
			Thread.sleep(i_wait_mills);
		} catch(Throwable o_catch) {
			o_result = o_catch.toString();
		}
		return o_result;
	}

	/**
	 * Yields instead of sleeping; returns null unless Thread.yield throws, in which case it
	 * returns the exception's text.
	 */
	@Deprecated
	public static String Sleep() {
		String o_result = null;
		try {
			Thread.yield();
		} catch(Throwable o_catch) {
			o_result = o_catch.toString();
		}
		return o_result;
	}

	// **********************************
	// setup
	// **********************************
	// broadcastreceiver用セットアップ
	public TaskManager(final Context o_context, final BroadcastReceiver i_dummy) {
		// This mode is not registered with a Scope, so onDestructor is not wired to any scope, and
		// m_task_new accepts only handler tasks.
		m_broadcast = true;
		m_context = o_context;
		// The constructing thread becomes the context thread that TaskContext compares against;
		// m_handler is created during the same construction, so it posts to this thread's Looper.
		m_thread = Thread.currentThread();
	}

	// 通常セットアップ
	public TaskManager(final Scope o_context) {
		// Registering makes onDestructor run when the scope is destroyed; the context returned by
		// Register is kept as m_context.
		m_broadcast = false;
		m_context = o_context.Register(this);
		m_thread = Thread.currentThread();
	}

	// **********************************
	// manager
	// **********************************
	// context取得
	public Context Context() {
		return m_context;
	}

	// 呼び出しコンテキストチェック
	public synchronized boolean TaskContext() {
		// True only on the thread that constructed the manager; m_task_new records this to choose
		// between inline, posted and new-thread dispatch.
		return m_thread == Thread.currentThread();
	}

	// 現在実行中タスク数取得
	public synchronized int TaskCount() {
		return m_count_all;
	}

	// 管理終了
	public synchronized boolean Exit() {
		// Refuses new tasks from now on and makes queued or polling tasks see exit, but does not
		// wait; the result is true only if no task is still counted.
		m_exit = true;
		notifyAll();
		return m_count_all == 0;
	}

	// **********************************
	// generator
	// **********************************
	// 通常タスク(スレッド)
	public Controller NewThreadTask(final Task o_task, final Behavior i_behavior) {
		// Returns null when m_task_new refuses the task; otherwise Controller() dispatches it and
		// may block if the behavior asks to wait.
		final TaskInterface o_ti = m_task_new(o_task, false, i_behavior);
		return o_ti == null ? null : o_ti.Controller();
	}

	/**
	 * No wait, not async: on the context thread it still gets a new thread, elsewhere it runs on
	 * the caller before returning.
	 */
	public Controller NewThreadTask(final Task o_task) {
		return NewThreadTask(o_task, new Behavior());
	}

	/**
	 * On the context thread the task runs on a new thread while the returned Controller's
	 * constructor blocks the context thread until it finishes.
	 */
	public Controller NewThreadTaskWait(final Task o_task) {
		return NewThreadTask(o_task, new Behavior(true, false));
	}

	/**
	 * Always a new thread, and the call returns at once.
	 */
	public Controller NewThreadTaskAsync(final Task o_task) {
		return NewThreadTask(o_task, new Behavior(false, true));
	}

	/**
	 * A new thread, with the caller blocked until it finishes.
	 */
	public Controller NewThreadTaskAsyncWait(final Task o_task) {
		return NewThreadTask(o_task, new Behavior(true, true));
	}
	
	// 定期実行
	public Controller NewThreadTaskTimer(final Task o_task, final long i_interval) {
		// The ticking loop runs as an async thread task, so the caller is not blocked.
		return NewThreadTaskAsync(new Task() {
			//********************************
			// run
			//********************************
			@Override public void Main(final Status i_st) {
				// The single permit is taken at once, so the second acquire below parks this
				// worker until a tick releases it.
				final Semaphore s = new Semaphore(1);
				try {
					s.acquire();
				} catch(Throwable o_catch) {
				}
				final Timer t = new Timer();
				if(i_st.Living()) {
					// Ticks start immediately and use fixed-delay timing, and each tick waits for
					// its run, so a run longer than i_interval pushes back the next tick instead
					// of overlapping it.
					t.schedule(new TimerTask() {
						//********************************
						// run timer
						//********************************
						@Override public void run() {
							// From the Timer thread this is a fresh worker plus a wait, so the
							// Living check below happens only after each run finishes.
							TaskManager.this.NewThreadTaskAsyncWait(o_task);
							// Living is the outer task's status, so cancelling the Controller
							// returned by NewThreadTaskTimer, or manager exit, ends the loop.
							if(!i_st.Living()) {
								t.cancel();
								s.release();
							}
						}
					}, 0, i_interval);
					// Parks until a tick cancels the timer and releases the permit.
					try {
						s.acquire();
					} catch(Throwable o_catch) {
					}
				}
				// Ends the Timer thread also when nothing was scheduled.
				t.cancel();
			}
		});
	}

	// ハンドラタスク (メインスレッド)
	public Controller NewContextTask(final Task o_task, final Behavior i_behavior) {
		// Same refusal rules as the thread variant, but the body runs on the context thread,
		// inline or posted through m_handler.
		final TaskInterface o_ti = m_task_new(o_task, true, i_behavior);
		return o_ti == null ? null : o_ti.Controller();
	}

	/**
	 * On the context thread it runs inline before returning; elsewhere it is posted and the call
	 * returns at once.
	 */
	public Controller NewContextTask(final Task o_task) {
		return NewContextTask(o_task, new Behavior());
	}

	/**
	 * On the context thread it runs inline; elsewhere it is posted and the caller blocks until the
	 * context thread has run it.
	 */
	public Controller NewContextTaskWait(final Task o_task) {
		return NewContextTask(o_task, new Behavior(true, false));
	}

	/**
	 * Always posted, even from the context thread.
	 */
	public Controller NewContextTaskAsync(final Task o_task) {
		return NewContextTask(o_task, new Behavior(false, true));
	}

	/**
	 * From the context thread it runs inline, since posting and then waiting would block the very
	 * thread that must run it.
	 */
	public Controller NewContextTaskAsyncWait(final Task o_task) {
		return NewContextTask(o_task, new Behavior(true, true));
	}

	// 定期実行
	public Controller NewContextTaskTimer(final Task o_task, final long i_interval) {
		// Same tick loop as NewThreadTaskTimer on a worker thread; only each tick's dispatch
		// differs.
		return NewThreadTaskAsync(new Task() {
			//********************************
			// run
			//********************************
			@Override public void Main(final Status i_st) {
				final Semaphore s = new Semaphore(1);
				try {
					s.acquire();
				} catch(Throwable o_catch) {
				}
				final Timer t = new Timer();
				if(i_st.Living()) {
					t.schedule(new TimerTask() {
						//********************************
						// run timer
						//********************************
						@Override public void run() {
							// A handler task from the Timer thread is always posted, and the tick
							// blocks until the context thread runs it, so a busy context thread
							// stretches the interval.
							TaskManager.this.NewContextTaskAsyncWait(o_task);
							if(!i_st.Living()) {
								t.cancel();
								s.release();
							}
						}
					}, 0, i_interval);
					try {
						s.acquire();
					} catch(Throwable o_catch) {
					}
				}
				// Ends the Timer thread also when nothing was scheduled.
				t.cancel();
			}
		});
	}

	// **********************************
	// destructor
	// **********************************
	@Override public synchronized void onDestructor(final Context o_context) {
		// 破棄発行
		m_exit = true;
		// コンテキストスレッド待ち
		while(m_count_all != 0 && m_count_cnt == 0) {
			// Waits while tasks remain and no handler task is pending; once any handler task is
			// pending the loop does not wait. Example: two running thread tasks and m_count_cnt 0
			// sleep here until m_count_dec has woken it twice; one posted handler task returns at
			// once.
			try {
				wait();
			} catch(Throwable o_catch) {
			}
		}
	}

	// **********************************
	// interface
	// **********************************
	//****************************************************************
	//* タスク
	//****************************************************************
	@Deprecated
	public interface Task {
		//********************************
		// 本体
		//********************************
		void Main(Status i_st);
	}

	//****************************************************************
	//* ステータス
	//****************************************************************
	@Deprecated
	public static final class Status {
		// タスク
		private final TaskManager.TaskInterface m_task;
		// タイムリミット
		private long m_limit;
		/**
		 * Start of the Status time limit, read from DateTime.GetTimeElapsed when Timelimit(long)
		 * is called.
		 */
		private long m_time;

		//********************************
		// 初期化
		//********************************
		public Status(final TaskManager.TaskInterface o_task) {
			// A new Status is made for each run of Main and forwards most checks to its
			// TaskInterface.
			m_task = o_task;
		}

		//********************************
		// スレッド新規生成
		//********************************
		// 通常子スレッド生成
		public Controller NewThreadTask(final Task o_task, final Behavior i_behavior) {
			// Children go to the same manager; when Main runs on a worker thread TaskContext is
			// false, so a child runs on that worker unless async.
			return m_task.TaskManager().NewThreadTask(o_task, i_behavior);
		}

		public Controller NewThreadTask(final Task o_task) {
			return m_task.TaskManager().NewThreadTask(o_task);
		}

		public Controller NewThreadTaskWait(final Task o_task) {
			return m_task.TaskManager().NewThreadTaskWait(o_task);
		}

		public Controller NewThreadTaskAsync(final Task o_task) {
			return m_task.TaskManager().NewThreadTaskAsync(o_task);
		}

		public Controller NewThreadTaskAsyncWait(final Task o_task) {
			return m_task.TaskManager().NewThreadTaskAsyncWait(o_task);
		}

		// Handler子スレッド生成
		public Controller NewContextTask(final Task o_task, final Behavior i_behavior) {
			return m_task.TaskManager().NewContextTask(o_task, i_behavior);
		}

		public Controller NewContextTask(final Task o_task) {
			return m_task.TaskManager().NewContextTask(o_task);
		}

		public Controller NewContextTaskWait(final Task o_task) {
			return m_task.TaskManager().NewContextTaskWait(o_task);
		}

		public Controller NewContextTaskAsync(final Task o_task) {
			return m_task.TaskManager().NewContextTaskAsync(o_task);
		}

		public Controller NewContextTaskAsyncWait(final Task o_task) {
			return m_task.TaskManager().NewContextTaskAsyncWait(o_task);
		}

		//********************************
		// CONTEXT取得
		//********************************
		// context
		public Context Context() {
			return m_task.Context();
		}

		// scope
		public Scope Scope() {
			// The task's own Scope, made on first use and destroyed right after Main returns.
			return m_task.Scope();
		}

		//********************************
		// タイムアウト
		//********************************
		// 制限開始
		public void Timelimit(final long i_limit) {
			// Starts a limit in DateTime.GetTimeElapsed units; zero or a negative value turns the
			// check off.
			m_limit = i_limit;
			m_time = DateTime.GetTimeElapsed();
		}

		// 制限チェック
		public boolean Timelimit() {
			// Example: Timelimit(500) called at elapsed 1000 gives false at 1400 and true at 1600,
			// where 600 > 500.
			return m_limit > 0 && DateTime.GetTimeElapsed() - m_time > m_limit;
		}

		// タスクチェック
		public boolean Timeout() {
			// Measured from the Behavior's creation, so any start delay counts against it.
			return m_task.GetTimeout();
		}

		// オーバー
		public boolean Timeover() {
			return Timelimit() || Timeout();
		}

		// 経過時間取得
		public long Timepass() {
			return m_task.GetTimepass();
		}

		//********************************
		// ステータス
		//********************************
		// キャンセル
		public boolean Cancel() {
			// True once any Controller of this task has called Cancel.
			return m_task.GetCancel();
		}

		// 終了
		public boolean Exit() {
			// Manager-wide: true after Exit or onDestructor.
			return m_task.GetExit();
		}

		// living
		public boolean Living() {
			// Yields first so loops polling Living give other threads a turn.
			Thread.yield();
			// Main should return once this is false; nothing stops it otherwise.
			return !Timeover() && !Cancel() && !Exit();
		}
	}

	//****************************************************************
	//* ふるまい
	//****************************************************************
	@Deprecated
	public static final class Behavior {
		// 処理実行終了待ち
		public boolean wait;
		// 非同期実行
		public boolean async;
		// 処理開始時間遅延
		public long delay;
		// 処理時間制限
		public long timeout;
		// 定期実行間隔
		public long interval;
		// 開始時刻
		public final long now;

		//********************************
		// 初期化
		//********************************
		public Behavior() {
			wait = false;
			async = false;
			delay = 0;
			timeout = 0;
			interval = 0;
			// Timeout and elapsed time count from when this Behavior is built, not from when the
			// task starts.
			now = DateTime.GetTime();
		}

		/**
		 * The flag pair picks the dispatch in TaskInterface.Controller; delay and timeout start at
		 * zero, meaning none.
		 */
		public Behavior(final boolean i_wait, final boolean i_async) {
			wait = i_wait;
			async = i_async;
			delay = 0;
			timeout = 0;
			now = DateTime.GetTime();
		}
		
		//********************************
		// 時間チェック
		//********************************
		// タイムアウト
		public boolean GetTimeout() {
			// Zero means no timeout. Example: timeout 1000 with now 5000 is true from 6001 on.
			return timeout != 0 && DateTime.GetTime() - now > timeout;
		}

		// 経過時間取得
		public long GetTimepass() {
			return DateTime.GetTime() - now;
		}
	}

	//****************************************************************
	//* 共有ロック
	//****************************************************************
	@Deprecated
	public static final class SharedLock {
		/**
		 * Thread holding the lock, or null when free.
		 */
		private Thread m_thread;
		/**
		 * Hold depth; the owner may Enter again without blocking.
		 */
		private int m_count;

		//********************************
		// 初期化
		//********************************
		public SharedLock() {
		}

		//********************************
		// 排他制御
		//********************************
		// lock
		public synchronized void Enter() {
			final Thread c = Thread.currentThread();
			// Other threads wait until the owner's count drops to zero; the owner itself passes
			// through.
			while(m_thread != null && m_thread != c) {
				try {
					wait();
				} catch(Throwable o_catch) {
				}
			}
			m_thread = c;
			m_count++;
		}

		// unlock
		public synchronized void Leave() {
			// The calling thread is not checked, so each Enter needs one Leave from the same
			// thread. Example: Enter, Enter, Leave leaves count 1 and the lock held.
			if(--m_count == 0) {
				m_thread = null;
			}
			// Wakes one waiter; if the lock is still held it waits again.
			notify();
		}

		// count
		public synchronized int Count() {
			return m_count;
		}
	}

	//****************************************************************
	//* タスクコントローラー
	//****************************************************************
	@Deprecated
	public static final class Controller {
		private final TaskManager.TaskInterface m_task;

		//********************************
		// 初期化
		//********************************
		public Controller(final TaskManager.TaskInterface o_task) {
			m_task = o_task;
			// A wait behavior blocks the creator here until m_run_finish marks the task done;
			// Controller() has already dispatched it.
			if(m_task.m_behavior.wait) {
				m_task.GetFinishWait();
			}
		}

		//********************************
		// コントラクタ
		//********************************
		// 通常破棄
		public boolean Cancel() {
			// Only requests cancellation; the result says whether the task had already finished,
			// and a running Main stops only if it polls Living or Cancel.
			return m_task.SetCancel();
		}

		// 待ち付き破棄
		public void CancelWait() {
			// Blocks until the task is finished, including a Main still running.
			Cancel();
			FinishWait();
		}

		// 破棄チェック
		public boolean Finish() {
			return m_task.GetFinish();
		}

		// 破棄終了まち
		public void FinishWait() {
			m_task.GetFinishWait();
		}
	}

	//****************************************************************
	//* タスク実行管理オブジェクト
	//****************************************************************
	@Deprecated
	public static class UniqueTaskFlag {
		// クリーナー
		private Cleaner m_cleaner;

		//********************************
		// 一意チェック
		//********************************
		public synchronized boolean IsUnique(final TaskManager.Status i_status) {
			// While a Cleaner is set, later callers get false until the first task's Scope is
			// destroyed.
			if(m_cleaner != null) {
				// 実行中の場合は処理しない
				return false;
			} else {
				// クリーナ登録
				i_status.Scope().Register(m_cleaner = new Cleaner());
				// TaskInterface.run destroys the calling task's Scope after Main, which clears the
				// flag when that run ends.
				return true;
			}
		}

		//****************************************************************
		//* break cleaner
		//****************************************************************
		private class Cleaner implements Scope.Destructor {
			//********************************
			// 破棄イベント
			//********************************
			@Override public void onDestructor(final Context o_c) {
				// Cleared under the outer object's monitor, the same one IsUnique uses.
				synchronized(UniqueTaskFlag.this) {
					// クリーナ解除
					m_cleaner = null;
				}
			}
		}
	}

	//****************************************************************
	//* タスクインターフェース
	//****************************************************************
	private final class TaskInterface implements Runnable {
		// リンク
		private final TaskManager.Task m_task;
		private final TaskManager.Behavior m_behavior;
		/**
		 * True when the task was created on the context thread.
		 */
		private final boolean m_this_context;
		/**
		 * True for handler tasks, which run their body on the context thread and stay in
		 * m_count_cnt until run starts or they are dropped.
		 */
		private final boolean m_flag_context;
		// スコープ管理
		private Scope m_scope;
		// キャンセルフラグ
		private boolean m_cancel;
		// 終了フラグ
		private boolean m_finish;

		//********************************
		// 初期化
		//********************************
		public TaskInterface(final TaskManager.Task o_task, final boolean i_this_context, final boolean i_flag_context, final TaskManager.Behavior i_behavior) {
			m_task = o_task;
			m_behavior = i_behavior;
			m_this_context = i_this_context;
			m_flag_context = i_flag_context;
			// Counting at construction makes m_count_all cover the task from creation until
			// m_run_finish.
			m_count_add(this);
		}

		//********************************
		// CONTEXT
		//********************************
		// scope取得
		public synchronized Scope Scope() {
			// Created lazily, only for tasks that ask for a Scope.
			if(m_scope == null) {
				m_scope = new Scope(TaskManager.this.m_context);
			}
			return m_scope;
		}
		
		// manager取得
		public TaskManager TaskManager() {
			return TaskManager.this;
		}
		
		// context取得
		public Context Context() {
			return TaskManager.this.Context();
		}
		
		//********************************
		// イベントチェック
		//********************************
		// 時間経過
		public long GetTimepass() {
			return m_behavior.GetTimepass();
		}

		// タイムアウト
		public synchronized boolean GetTimeout() {
			return m_behavior.GetTimeout();
		}

		// キャンセルセット (破棄チェック付き)
		public synchronized boolean SetCancel() {
			// Returning m_finish lets the caller tell a cancel that came too late.
			m_cancel = true;
			return m_finish;
		}

		// キャンセルチェック
		public synchronized boolean GetCancel() {
			return m_cancel;
		}

		// 完了チェック
		public synchronized boolean GetFinish() {
			return m_finish;
		}

		// 完了待ち
		public synchronized void GetFinishWait() {
			// Woken by notifyAll in m_run_finish; interrupts are swallowed and the wait resumes.
			while(!m_finish) {
				try {
					wait();
				} catch(Throwable o_catch) {
				}
			}
		}

		// 終了チェック
		public boolean GetExit() {
			// Reads the manager's m_exit under the manager's lock.
			return m_exit_get();
		}

		//********************************
		// コントローラー
		//********************************
		public Controller Controller() {
			// On the context thread, a handler task runs inline unless async without wait (then
			// posted; with wait it would wait for itself), and a thread task always gets a new
			// thread. Off it, a handler task is always posted, and a thread task runs on the
			// caller unless async.
			if(m_this_context) {
				// スレッドコンテキスト内
				if(m_flag_context) {
					// ハンドラスレッド
					if(m_behavior.async && !m_behavior.wait) {
						// Posted, so the call returns before the body runs.
						m_run_post();
					} else {
						m_run_current();
					}
				} else {
					// スレッド
					m_run_thread();
				}
			} else {
				// ディスパッチコンテキスト外
				if(m_flag_context) {
					// ハンドラスレッド
					m_run_post();
				} else {
					// スレッド
					if(m_behavior.async) {
						m_run_thread();
					} else {
						// Runs on the caller, delay included, before Controller() returns.
						m_run_current();
					}
				}
			}
			// Built after dispatch; its constructor may then block for a wait behavior.
			return new Controller(this);
		}

		//********************************
		// 本体
		//********************************
		@Override public void run() {
			// カウント解除
			m_dec_context();
			// 実行
			if(!m_stop()) {
				// The pending-handler count already dropped. Main is skipped if the task stopped
				// while queued; cleanup below still runs.
				// A throwing Main goes to Package.Error, so cleanup and m_run_finish still run.
				try {
					m_task.Main(new Status(this));
				} catch(Throwable o_catch) {
					Package.Error(o_catch);
				}
			}
			// scope破棄
			final Scope o_scope;
			// Read under this object's lock because Scope() may have created it on another thread.
			synchronized(this) {
				o_scope = m_scope;
			}
			if(o_scope != null) {
				// Runs destructors registered during Main, such as a UniqueTaskFlag cleaner.
				o_scope.onDestroy(false);
			}
			// 終了処理
			m_run_finish();
		}

		//********************************
		// コンテキストカウント
		//********************************
		// コンテキストスレッド解除
		private void m_dec_context() {
			// Only handler tasks were counted in m_count_cnt, so only they give it back; each
			// dispatch path calls this once, at the top of run or on its skip path.
			if(m_flag_context) {
				synchronized(TaskManager.this) {
					TaskManager.this.m_count_cnt--;
				}
			}
		}

		//********************************
		// 開始処理
		//********************************
		// 停止チェック
		private boolean m_stop() {
			// Timeout, cancel or manager exit keeps a task from entering Main.
			return GetTimeout() || GetCancel() || GetExit();
		}

		// 遅延処理
		private boolean m_delay() {
			boolean o_result = false;
			if(m_behavior.delay != 0) {
				// 遅延時間チェック
				final long t = DateTime.GetTime();
				// Busy-polls with Sleep(0) until the delay passes or the task stops. Example:
				// delay 200 with no stop loops about 200 ms, then returns true.
				while(!m_stop() && DateTime.GetTime() - t < m_behavior.delay) {
					TaskManager.Sleep(0);
				}
			}
			// Checked again so a stop during the delay, or with no delay, yields false.
			if(!m_stop()) {
				o_result = true;
			}
			return o_result;
		}

		// スレッド内実行
		private void m_run_post() {
			// No delay: post straight to the context thread's queue.
			if(m_behavior.delay == 0) {
				TaskManager.this.m_handler.post(this);
			} else {
				// 遅延チェック
				new Thread(new Runnable() {
					//********************************
					// run
					//********************************
					@Override public void run() {
						// The delay runs on a helper thread so the context thread is not held; a
						// stopped task is never posted, so this thread does the count and finish
						// work that run() would do.
						if(m_delay()) {
							// 本体実行
							TaskManager.this.m_handler.post(TaskInterface.this);
						} else {
							// コンテキストカウント解除
							m_dec_context();
							// 終了処理
							m_run_finish();
						}
					}
				}).start();
			}
		}

		// スレッド実行
		private void m_run_thread() {
			// Each thread task gets its own new Thread, and its delay is waited out there.
			new Thread(new Runnable() {
				//********************************
				// run
				//********************************
				@Override public void run() {
					if(m_delay()) {
						TaskInterface.this.run();
					} else {
						// コンテキストカウント解除
						m_dec_context();
						// 終了処理
						m_run_finish();
					}
				}
			}).start();
		}

		// 現在スレッドで実行
		private void m_run_current() {
			// The delay runs on the calling thread, blocking it for that time.
			if(m_delay()) {
				this.run();
			} else {
				// コンテキストカウント解除
				m_dec_context();
				// 終了処理
				m_run_finish();
			}
		}

		//********************************
		// 終了処理
		//********************************
		private synchronized void m_run_finish() {
			// Set before notifyAll so woken waiters see it; m_count_dec takes the manager's lock
			// while this object's lock is held.
			m_finish = true;
			m_count_dec(this);
			notifyAll();
		}
	}

	// **********************************
	// private flag
	// **********************************
	// コンテキスト
	private final Context m_context;
	// コンテキストスレッド
	private final Thread m_thread;
	// コンテキスト実行時フラグ
	private final boolean m_broadcast;
	// タスクハンドラ
	private final Handler m_handler = new Handler();
	// タスク管理
	private boolean m_exit;
	/**
	 * Handler tasks created but not yet started or dropped.
	 */
	private int m_count_cnt;
	/**
	 * Tasks created and not yet finished.
	 */
	private int m_count_all;

	// **********************************
	// private static
	// **********************************
	// コンテキストフラグ
	private static boolean m_count_flag(final boolean i_context, final boolean i_as_context) {
		// True only for a thread task created on the context thread: (true,false) gives true; the
		// other three pairs give false.
		return i_context && !i_as_context;
	}

	// **********************************
	// private count
	// **********************************
	// タスク数カウントアップ
	private synchronized void m_count_add(final boolean i_count_context, final boolean i_count_limit) {
		// タスク数カウント
		if(i_count_context) {
			m_count_cnt++;
		}
		m_count_all++;
	}

	// タスク数カウントダウン
	private synchronized void m_count_dec(final boolean i_count_context, final boolean i_count_limit) {
		// With m_exit set all waiters wake so onDestructor rechecks; otherwise one waiter is
		// woken.
		m_count_all--;
		if(m_exit) {
			notifyAll();
		} else {
			notify();
		}
	}

	// カウントアップ
	private void m_count_add(final TaskInterface o_ti) {
		m_count_add(o_ti.m_flag_context, m_count_flag(o_ti.m_this_context, o_ti.m_flag_context));
	}

	// カウントダウン
	private void m_count_dec(final TaskInterface o_ti) {
		m_count_dec(o_ti.m_flag_context, m_count_flag(o_ti.m_this_context, o_ti.m_flag_context));
	}

	// **********************************
	// private get
	// **********************************
	// 終了チェック
	private synchronized boolean m_exit_get() {
		return m_exit;
	}

	// **********************************
	// private type
	// **********************************
	// タスク追加
	private TaskInterface m_task_new(final Task o_task, final boolean i_as_context, final Behavior i_behavior) {
		final TaskInterface o_ti;
		// Taken outside the lock; it depends only on the calling thread.
		final boolean c = TaskContext();
		synchronized(this) {
			// After exit nothing is accepted; in broadcast mode only handler tasks are.
			if(m_exit || (m_broadcast && !i_as_context)) {
				// 終了済み、または受信スレッドで非handler候補の場合は何もしない
				o_ti = null;
			} else {
				// The TaskInterface counts itself in while this lock is held, so onDestructor sees
				// it.
				o_ti = new TaskInterface(o_task, c, i_as_context, i_behavior);
			}
		}
		return o_ti;
	}
}
