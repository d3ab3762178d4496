package net.renvevan.android.libs;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** <p>実行可能な非同期処理タスクのメソッドを定義します。</p> */
public interface Task {
	/**
	 * <p>onTaskが終了したら、他のonTaskの実行を可能にする</p>
	 */
	public final class UniqueFlow {
		/**
		 * Set while a caller is between Enter and Leave; other callers of Enter block until it is
		 * cleared.
		 */
		private volatile boolean m_enter;

		/**
		 * <p>整合性を取って処理を最後までする</p>
		 * @param o_task 整合性を取り終了するまで処理を最後まで行う関数オブジェクト
		 * @return 例外オブジェクト、例外が起こなければnull
		 */
		public Throwable Task(Task o_task) {
			// Any Throwable from the task is caught and returned, so Leave always runs and the
			// next waiter is released.
			Throwable e = null;
			Enter();
			try {
				// The task gets a null Status here, so it must not use the Status argument.
				o_task.onTask(null);
			} catch (Throwable e0) {
				e = e0;
			}
			Leave();
			return e;
		}

		/**
		 * <p>フラグが立っていなければフラグを立てて処理を続ける</p>
		 * <p>Leaveの呼び出しが必要なので注意</p>
		 */
		public synchronized void Enter() {
			// Waits on this object's monitor until the flag is cleared; Leave wakes one waiter,
			// which then takes the flag.
			// An interrupt does not end the wait; it is set again once the flag is taken.
			boolean interrupted = false;
			while (m_enter)
				interrupted |= Status.Wait(this) != null;
			m_enter = true;
			if (interrupted) Thread.currentThread().interrupt();
		}

		/** <p>フラグを下す</p> */
		public synchronized void Leave() {
			m_enter = false;
			// notify wakes one waiter only; that waiter sets the flag again at once, so the others
			// keep waiting.
			this.notify();
		}
	}

	/** <p>同時に実行さないように、ユニーク性を保証する</p> */
	public final class UniqueFlag {
		/**
		 * Non-null while some scope holds the flag; it is reset when that scope is destroyed.
		 */
		private Cleaner m_cleaner;

		/**
		 * <p>ユニークフラグのアクセスを取得する</p>
		 * @param i_status クリーンアップ時に有効化されるスコープつき状態
		 * @return ユニークフラグ
		 */
		public synchronized boolean IsUnique(Status i_status) {
			// Only the first caller gets true; later calls return false until the registered scope
			// is destroyed and its Cleaner clears the field.
			if (m_cleaner == null) {
				m_cleaner = new Cleaner();
				i_status.Scope().Register(m_cleaner);
				return true;
			}
			return false;
		}

		private class Cleaner implements Scope.Destructor {
			public void onDestructor(Context o_c) {
				synchronized (UniqueFlag.this) {
					m_cleaner = null;
				}
			}
		}
	}


	/**
	 * <p>タスクの状態を表現する</p>
	 */
	public final class Status implements Task.Provider {
		private final Manager.TaskInterface m_interface;
		private final Scope m_scoped_context;

		/**
		 * <p>指定スリープをする</p>
		 * <p>例外が発生しないAndroidAPI</p>
		 * <p>Thread.sleepの代替品</p>
		 * @param i_wait_mills スリープ時間
		 * @return 例外文字列、例外が発生しない場合null
		 */
		public static final String Sleep(int i_wait_mills) {
			try {
				Thread.sleep(i_wait_mills);
			} catch (Throwable e) {
				return e.toString();
			}
			return null;
		}

		/**
		 * <p>スリープをする。スレッドスケジューラーに一旦処理を戻す</p>
		 * <p>例外が発生しないAndroidAPI</p>
		 * <p>Thread.yieldの代替品</p>
		 * @return 例外文字列、例外が発生しない場合null
		 */
		public static final String Sleep() {
			try {
				Thread.yield();
			} catch (Throwable e) {
				return e.toString();
			}
			return null;
		}

		/**
		 * <p>例外が発生しないAndroidAPI</p>
		 * @param o_object 待機するオブジェクト
		 * @return Throwableオブジェクト、例外が発生しない場合null
		 */
		public static final Throwable Wait(Object o_object) {
			// The caller must hold the monitor of o_object; an interrupt or a missing monitor
			// comes back as the return value instead of being thrown.
			try {
				o_object.wait();
			} catch (Throwable e) {
				return e;
			}
			return null;
		}

		/**
		 * <p>マネージャを取得する</p>
		 * @return タスク管理クラスを取得します
		 */
		public Manager Manager() {
			return m_interface.m_manager();
		}

		/**
		 * <p>コンテキストを取得する</p>
		 * @return コンテキストを取得します
		 */
		public Context Context() {
			return m_interface.m_context();
		}

		/**
		 * <p>スコープを取得する</p>
		 * <p>タスクの実行中に有効なスコープを取得する</p>
		 * @return スコープを取得します
		 */
		public Scope Scope() {
			return m_scoped_context;
		}

		/**<p>タイマーをキャンセルする</p>*/
		public void CancelTimer() {
			synchronized (m_interface) {
				m_interface.m_timer_cancel = true;
			}
		}

		/**
		 * <p>実行中のタスクがキャンセルされているかを取得する </p>
		 * <p>m_taskの実行がキャンセルされた場合、trueが返される</p>
		 * @return trueならキャンセルされている
		 */
		public boolean Cancel() {
			synchronized (m_interface) {
				return m_interface.m_task_cancel;
			}
		}

		/**
		 * <p>マネージャ自身が破棄された時を取得する</p>
		 * @return m_taskを実行しないマネージャ自身がコンテキストの破棄させた場合
		 */
		public boolean Finish() {
			return m_interface.m_manager_finish();
		}

		/**
		 * Yields first, then returns false once this task is cancelled or its manager has been
		 * destroyed; meant as a loop condition.
		 */
		public boolean Continue() {
			Sleep();
			return !Cancel() && !Finish();
		}

		/**
		 * <p>コンテキストに関連づいたコンテキストを実行する</p>
		 * <p>コンテキスト以外の引数の状態は、渡されない</p>
		 * @param o_task タスク
		 * @return タスク処理を開始するためのスターター
		 */
		public Task.Controller.Starter NewContextTask(Task o_task) {
			return m_interface.m_manager().NewContextTask(o_task);
		}

		/**
		 * <p>コンテキストに関連づいたスレッド処理を実行する</p>
		 * <p>コンテキスト以外の引数の状態は、渡されない</p>
		 * @param o_task タスク
		 * @return タスク処理を開始するためのスターター
		 */
		public Task.Controller.Starter NewThreadTask(Task o_task) {
			return m_interface.m_manager().NewThreadTask(o_task);
		}

		Status(Manager.TaskInterface o_interface, Scope o_scoped_context) {
			m_interface = o_interface;
			m_scoped_context = o_scoped_context;
		}
	}

	/**
	 * <p>タスクを処理するための状態を操作するためのコントローラ</p>
	 * <p>タスク処理の出力とアクセスして、処理を操作する</p>
	 */
	public final static class Controller {
		private final Manager.TaskInterface m_interface;

		/**<p>キャンセルして処理終了を待つ</p>*/
		public void CancelWait() {
			// Sets the cancel flag under the same lock that m_cleanup uses to set m_task_finish,
			// so the wait cannot miss the finish notification.
			synchronized (m_interface) {
				m_interface.m_task_cancel = true;
				while (!m_interface.m_task_finish && Status.Wait(m_interface) == null)
					;
			}
		}


		/** <p>処理終了を待つ</p> */
		public void FinishWait() {
			synchronized (m_interface) {
				while (!m_interface.m_task_finish && Status.Wait(m_interface) == null)
					;
			}
		}

		/**
		 * <p>キャンセルしてブール値を取得する</p>
		 * @return キャンセル時に処理が終了しているなら真、それ以外は偽
		 */
		public boolean Cancel() {
			synchronized (m_interface) {
				m_interface.m_task_cancel = true;
				// A false result only means the task had not finished yet; the cancel flag stays
				// set either way.
				return m_interface.m_task_finish;
			}
		}

		/**
		 * <p>処理がすべて終わっているかブール値を取得する</p>
		 * @return 処理が終了状態ならtrue
		 */
		public boolean Finish() {
			synchronized (m_interface) {
				return m_interface.m_task_finish;
			}
		}

		private Controller(Manager.TaskInterface o_interface) {
			m_interface = o_interface;
		}

		/** <p>処理の開始させるクラス</p> */
		public final static class Starter {
			private final Manager.TaskInterface m_interface;

			/**
			 * <p>インターフェースをセットする</p>
			 * @param o_interface 処理を実行するためのオブジェクト
			 */
			public Starter(Manager.TaskInterface o_interface) {
				m_interface = o_interface;
			}

			/**
			 * <p>マネージャにアクセスする</p>
			 * @return マネージャが返される
			 */
			public Manager Manager() {
				return m_interface.m_manager();
			}

			/**
			 * コンテキストにアクセスする
			 * @return コンテキストにアクセスする
			 */
			public Context Context() {
				return m_interface.m_context();
			}

			/**
			 * <p>スタートして処理終了を待つ</p>
			 * @return 処理状態を取得するオブジェクト
			 */
			public Controller Wait() {
				m_interface.m_start_wait();
				return new Controller(m_interface);
			}

			/**
			 * <p>スタートして非同期処理を行う</p>
			 * @return 処理状態を取得するオブジェクト
			 */
			public Controller Async() {
				m_interface.m_start_async();
				return new Controller(m_interface);
			}

			/**
			 * <p>スタートして即同期処理を行う</p>
			 * <p>呼び出したスレッドでそのまま実行される</p>
			 * @return 処理状態を取得するオブジェクト
			 */
			public Controller Block() {
				m_interface.m_start_block();
				return new Controller(m_interface);
			}

			/**
			 * <p>スタートして非同期タイマー実行する</p>
			 * @param i_delay タイマーの開始ディレイ
			 * @param i_interval タイマーの繰り返し速度
			 * @return 処理状態を取得するオブジェクト
			 */
			private Controller m_timer(long i_delay, Long i_interval) {
				m_interface.m_start_timer(i_delay, i_interval);
				return new Controller(m_interface);
			}

			/**
			 * <p>スタートして非同期タイマー実行する</p>
			 * @param i_delay タイマーの開始ディレイ
			 * @return 処理状態を取得するオブジェクト
			 */
			public Controller DelayTimer(long i_delay) {
				// A null interval makes the timer run once.
				return m_timer(i_delay, null);
			}

			/**
			 * <p>スタートして非同期繰り返しタイマー実行を行う</p>
			 * @param i_interval タイマーの繰り返し速度
			 * @return 処理状態を取得するオブジェクト
			 */
			public Controller RepeatTimer(long i_interval) {
				// Starts with no delay; each following run is scheduled only after the previous
				// run ends.
				return m_timer(0, Long.valueOf(i_interval));
			}
		}
	}

	/**
	 * <p>タスクの実行をするためのコントローラ</p>
	 */
	public final static class Manager implements Scope.Destructor, Provider {
		private final WeakReference<Context> m_context;
		private final WeakReference<Thread> m_context_thread;
		private final Handler m_handler;
		private volatile boolean m_manager_finish;
		private volatile int m_running_task_num;
		/** The task that runs on the calling thread, if any. */
		private static final ThreadLocal<Manager.TaskInterface> m_running = new ThreadLocal<>();

		/**
		 * <p>マネージャを新しく作成する</p>
		 * <p>メインスレッドで呼んでください</p>
		 * @param o_context コンテキストとは破棄や状態の管理を管理するものです
		 */
		private Manager(Scope o_context) {
			// new Handler() binds to the calling thread's Looper, and that thread becomes the
			// context thread, so this must run on a thread that has a Looper.
			this(o_context, new Handler(), Thread.currentThread());
		}

		/**
		  * <p>マネージャを新しく作成する</p>
		 * @param o_context コンテキストとは破棄や状態の管理を管理するものです
		 * @param o_handler 非同期処理
		 * @param i_context_thread コンテキストが存在するスレッド
		 */
		Manager(Scope o_context, Handler o_handler, Thread i_context_thread) {
			// The manager registers itself so that destroying the scope calls onDestructor; the
			// context is held only weakly.
			m_context = new WeakReference<>(o_context.Register(this));
			m_context_thread = new WeakReference<>(i_context_thread);
			m_handler = o_handler;
		}

		/**
		 * <p>タスクマネージャからコンテキストを取得できる</p>
		 * @return コンテキストを取得する
		 */
		public Context Context() {
			return m_context.get();
		}

		/**
		 * <p>コンテキストが持つアクティビティを取得して利用する</p>
		 * <p>常にコンテキストが持つアクティビティが利用できるとは限らない</p>
		 * @return コンテキストがアクティビティを持っているならアクティビティを取得する、持っていないならnull
		 */
		public Activity Activity() {
			Activity act = null;
			try {
				// A context that is not an Activity, or one already collected, gives null.
				act = ((Activity) m_context.get());
			} catch (Throwable e) {
			}
			return act;
		}

		/**
		 * <p>コンテキストのスレッドで実行される</p>
		 * @param o_task コンテキストスレッドで実行させたいタスク
		 * @return 実行コントローラ
		 */
		public Controller.Starter NewContextTask(Task o_task) {
			return new Controller.Starter(new TaskInterface(o_task, false));
		}

		/**
		 * <p>コンテキストのスレッドとは別スレッドで実行される</p>
		 * @param o_task 非同期スレッドで実行させたいタスク
		 * @return 実行コントローラ
		 */
		public Controller.Starter NewThreadTask(Task o_task) {
			return new Controller.Starter(new TaskInterface(o_task, true));
		}


		/**
		 * <p>マネージャを新しく作成する</p>
		 * @param o_service サービス
		 * @return 新しいマネージャ
		 */
		public static Manager New(Scope.Service o_service) {
			return new Manager(o_service.Scope());
		}

		/**
		 * <p>マネージャを新しく作成する</p>
		 * @param o_activity アクティビティ
		 * @return 新しいマネージャ
		 */
		public static Manager New(Scope.Activity o_activity) {
			return new Manager(o_activity.Scope());
		}

		/**
		 * <p>コンテキストに関連づいたコンテキストを実行する</p>
		 * <p>1度だけの実行を行う</p>
		 * <p>コンテキスト以外の引数の状態は、渡されない</p>
		 * @param o_context コンテキスト
		 * @param o_task タスク
		 */
		public static final void NewContextTask(Context o_context, final Task o_task) {
			Scope.Task.Section.Start(o_context, new Scope.Task() {
				@Override
				public void onTask(Scope o_sc) {
					new Manager(o_sc).NewContextTask(o_task).Block();
				}
			}, true);
		}

		/**
		 * <p>コンテキストに関連づいたスレッド処理を実行する</p>
		 * <p>1度だけの実行を行う</p>
		 * <p>コンテキスト以外の引数の状態は、渡されない</p>
		 * @param o_context コンテキスト
		 * @param o_task タスク
		 */
		public static final void NewThreadTask(final Context o_context, final Task o_task) {
			// The Handler and thread are taken on the calling thread, so context tasks started
			// from the worker are posted back to the caller's Looper.
			final Handler h = new Handler();
			final Thread t = Thread.currentThread();
			new Thread(new Runnable() {
				@Override
				public void run() {
					Scope.Task.Section.Start(o_context, new Scope.Task() {
						@Override
						public void onTask(Scope o_sc) {
							new Manager(o_sc, h, t).NewThreadTask(o_task).Block();
						}
					}, true);
				}
			}).start();
		}

		@Override
		public void onDestructor(Context i_context) {
			synchronized (this) {
				// Setting the flag first stops new tasks: m_main checks it and increments the
				// count under this same lock.
				m_manager_finish = true;
				this.notifyAll();
			}
			Status.Sleep();
			synchronized (this) {
				// Blocks destruction until every running m_main has decremented the count and
				// called notifyAll.
				while (m_running_task_num != 0 && Status.Wait(this) == null)
					;
			}
		}

		final synchronized void m_post(final Runnable o_run) {
			m_handler.post(o_run);
		}

		/**
		 * <p>タスク情報</p>
		 */
		final class TaskInterface implements Runnable {
			final Task m_task;
			private final boolean m_thread_task;
			private Runnable m_timer_task;
			private ScheduledExecutorService m_timer;
			/**
			 * Taken when the task is created; it is null if the context has already been
			 * collected.
			 */
			private Context m_context = Manager.this.m_context.get();
			private volatile Long m_timer_interval;

			private volatile boolean m_task_cancel, m_task_finish, m_timer_cancel;
			private boolean m_task_start;

			private synchronized Context m_context() {
				return m_context;
			}

			private Manager m_manager() {
				return Manager.this;
			}

			private boolean m_manager_finish() {
				synchronized (Manager.this) {
					return Manager.this.m_manager_finish;
				}
			}

			/** <p>タスクを呼び出し元のスレッドで実行する</p> */
			private void m_start_block() {
				// Runs at once on the calling thread, whether this is a context task or a thread
				// task.
				m_task_start = true;
				run();
			}

			private void m_start_wait() {
				boolean ctf;
				synchronized (this) {
					// A second start on the same interface returns without running the task again.
					if (m_task_start) {
						return;
					} else {
						m_task_start = true;
					}
					ctf = Thread.currentThread() == Manager.this.m_context_thread.get();
				}
				if (m_thread_task) {
					if (ctf) {
						// A thread task started from the context thread gets its own thread; the
						// caller then waits for it to finish.
						new Thread(this).start();
						synchronized (this) {
							while (!m_task_finish && Status.Wait(this) == null)
								;
						}
					} else {
						run();
					}
				} else {
					if (ctf) {
						run();
					} else {
						// A context task started from another thread is posted to the handler, and
						// the caller waits for it to finish.
						// The context thread may itself be waiting for the task that posted this
						// one (its CancelWait, or onDestructor) and then never runs this, so the
						// wait also ends once that task is cancelled or the manager finishes, and
						// this run is then skipped.
						final TaskInterface poster = m_running.get();
						Manager.this.m_post(this);
						synchronized (this) {
							while (!m_task_finish && !(poster != null && poster.m_task_cancel) && !Manager.this.m_manager_finish) {
								try {
									this.wait(10);
								} catch (Throwable e) {
									break;
								}
							}
							if (!m_task_finish)
								m_task_cancel = true;
						}
					}
				}
			}

			/** <p>タスクを非同期にする</p> */
			private void m_start_async() {
				synchronized (this) {
					if (m_task_start) {
						return;
					} else {
						m_task_start = true;
					}
				}
				if (m_thread_task)
					new Thread(this).start();
				else {
					Manager.this.m_post(this);
				}
				// Yields once so the new thread or the posted task can get a chance to begin.
				Status.Sleep();
			}

			/**
			 * <p>タイマーで実行されるポスト</p>
			 */
			private Runnable m_timer_task_post() {
				return new Runnable() {
					@Override
					public void run() {
						Manager.this.m_post(TaskInterface.this);
					}
				};
			}

			/**
			 * <p>タイマーで実行されるプログラム</p>
			 */
			private Runnable m_timer_task_thread() {
				return new Runnable() {
					@Override
					public void run() {
						TaskInterface.this.run();
					}
				};
			}

			/**
			 * <p>タスクをタイマーで実行する</p>
			 * @param i_delay 最初の待ち時間
			 * @param i_interval 繰り返すのであればしないのはnull
			 */
			private void m_start_timer(long i_delay, Long i_interval) {
				synchronized (this) {
					if (m_task_start) {
						return;
					} else {
						m_task_start = true;
					}
				}
				// Thread tasks run on the pool's threads; context tasks only post themselves to
				// the handler from there.
				m_timer = new ScheduledThreadPoolExecutor(2);
				m_timer_task = m_thread_task ? m_timer_task_thread() : m_timer_task_post();
				m_timer_interval = i_interval;
				// Only the first run is scheduled here. Each repeat is scheduled from run, so the
				// interval counts from the end of a run: with 1000 ms and a 300 ms task, runs
				// start about 1300 ms apart.
				m_timer.schedule(m_timer_task, i_delay, TimeUnit.MILLISECONDS);
			}

			/**
			 * <p>タスク終了とタイマーのクリーンアップ</p>
			 */
			private void m_cleanup() {
				synchronized (this) {
					// The finish flag is set and waiters are woken before the timer is shut down.
					m_task_finish = true;
					this.notifyAll();
				}
				if (m_timer != null) {
					m_timer.shutdown();
					m_timer = null;
				}
				// m_timer is already null here, so this schedules nothing after cleanup.
				m_cleanup_repeating();
				synchronized (this) {
					// The context reference is dropped once the task has ended.
					m_context = null;
				}
			}

			private void m_cleanup_repeating() {
				if (m_timer != null) {
					if (m_timer_interval != null) {
						m_timer.schedule(m_timer_task, m_timer_interval, TimeUnit.MILLISECONDS);
					}
				}
			}

			/**
			 * <p>実行メイン</p>
			 * <p>タスクの破棄チェック、エラーハンドリングを行う</p>
			 */
			private void m_main() {
				synchronized (this) {
					if (m_task_cancel)
						return;
				}
				synchronized (Manager.this) {
					if (Manager.this.m_manager_finish)
						return;
					// The count is increased under the manager lock so onDestructor waits for this
					// run.
					m_running_task_num++;
				}
				final TaskInterface up = m_running.get();
				m_running.set(this);
				Throwable t = Scope.Task.Section.Start(m_context, new Scope.Task() {
					@Override
					public void onTask(Scope o_sc) throws Throwable {
						m_task.onTask(new Status(TaskInterface.this, o_sc));
					}
				}, true);
				m_running.set(up);
				if (t != null) {
					// Failures inside the task go to Package.Error instead of reaching the caller.
					Package.Error(t);
				}
				synchronized (Manager.this) {
					m_running_task_num--;
					// Wakes onDestructor, which waits for the count to reach zero.
					Manager.this.notifyAll();
				}
			}

			@Override
			public void run() {
				// Without a timer the task runs once and is cleaned up.
				if (m_timer == null) {
					m_main();
					m_cleanup();
				} else {
					boolean c;
					synchronized (this) {
						c = m_timer_cancel || m_task_cancel;
					}
					synchronized (Manager.this) {
						c |= Manager.this.m_manager_finish;
					}
					// When a timer task is cancelled, the run is skipped but the cleanup decision
					// below still happens.
					if (!c) {
						m_main();
					}
					synchronized (this) {
						// Repeats only with a non-null, non-negative interval while neither the
						// timer nor the task is cancelled; DelayTimer's null interval ends after
						// one run.
						c = m_timer_interval != null && m_timer_interval >= 0 && !m_timer_cancel && !m_task_cancel;
					}
					synchronized (Manager.this) {
						c &= !Manager.this.m_manager_finish;
					}
					if (c) {
						m_cleanup_repeating();
					} else {
						m_cleanup();
					}
				}
			}


			/**
			 * <p>タスク情報のインスタンスを作成する</p>
			 * @param o_task 処理
			 * @param i_thread_task このタスクがスレッドタスクかどうか
			 */
			private TaskInterface(Task o_task, boolean i_thread_task) {
				m_task = o_task;
				m_thread_task = i_thread_task;
			}
		}
	}

	/**<p>コンテキストにアクセスする</p>*/
	public interface Provider {
		/**
		 * <p>コンテキストを取得する</p>
		 * @return コンテキストを取得する
		 */
		Context Context();

		/**
		 * <p>コンテキストのスレッドで実行される</p>
		 * @param o_task コンテキストスレッド型のタスク
		 * @return 処理コントローラー
		 */
		Controller.Starter NewContextTask(Task o_task);

		/**
		 * <p>コンテキストのスレッドとは別スレッドで実行される</p>
		 * @param o_task 非同期処理のタスク
		 * @return 処理コントローラー
		 */
		Controller.Starter NewThreadTask(Task o_task);
	}

	/**<p>タスクの実行行う</p>*/
	void onTask(Status o_status) throws Throwable;
}
