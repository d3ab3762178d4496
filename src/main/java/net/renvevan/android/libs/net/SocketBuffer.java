/*
 * Keeps a non-blocking TCP connection to a URI's host and port and collects incoming bytes in a
 * growing buffer that callers cut pieces from the front of. The constructor only starts the
 * connect. Either the caller polls Connecting and ReadBuffer itself, or StartReading runs a task
 * that does so until the stream ends, the task stops or a size cap is passed. Reading and dropping
 * lock on this object because the task and callers share the buffer.
 */
package net.renvevan.android.libs.net;

import android.content.Context;
import android.net.Uri;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

import net.renvevan.android.libs.Scope;
import net.renvevan.android.libs.Task;

//
//
// - Module for the subspecies of HTTP
//
//
public final class SocketBuffer implements Scope.Destructor{
	 
	//
	// Properties
	//
	public String				status	=null;		// Status Text of Socket(Description of Error)
	public int				buffer_block=4096;	// <byte> Unit of increasing buffer capacity (Default: 4,096) 

	
	
	//
	// Constructor / Destructor
	//
	public SocketBuffer(Scope o_con,Uri i_uri,int i_default_port){
		m_scope=o_con;
		o_con.Register(this);		
		m_uri=Uri.parse(i_uri.toString());
		int port=m_uri.getPort()<0 ? i_default_port : m_uri.getPort();
		m_buffer=ByteBuffer.allocate(buffer_block);
		// The channel is non-blocking, so connect only starts the handshake and Connecting has to
		// finish it; any failure here, such as an unknown host, is kept in status instead of being
		// thrown.
		try{
			m_channel=SocketChannel.open();
			m_channel.configureBlocking(false);
			SocketAddress addr=new InetSocketAddress(InetAddress.getByName(m_uri.getHost()),port);
			m_channel.connect(addr);
			}
		catch(Throwable e){status=e.toString();}
		}
	public SocketBuffer(Scope o_con,String i_url){ this(o_con,Uri.parse(i_url),80); }
	@Override public void onDestructor(Context o_con){
		// The wait is outside the lock, which the reader task takes to read.
		Task.Controller c;
		synchronized( this ){ c=m_controller; }
		if( c!=null ) c.CancelWait();
		try{ m_channel.close(); }
		catch(Throwable e){}
		}
	
	
	//
	// 
	//
	public Scope Scope(){ return m_scope; }
	/**
	 * Sleeps i_intv first, then checks the handshake once: 1 when connected, 0 while still
	 * pending, -1 when the connect failed.
	 */
	public int Connecting(int i_intv){
		Task.Status.Sleep(i_intv);
		synchronized( this ){
			try{ return m_channel.finishConnect() ? 1 : 0; }
			catch(Throwable e){ return -1; }
			}
		}
	public synchronized boolean IsConnected(){ return m_channel.isConnected(); }
	/**
	 * Only the first call starts a reader task; later calls keep the existing controller and their
	 * arguments are ignored.
	 */
	public synchronized SocketBuffer StartReading(Task.Status o_st,final int i_size_max,final int i_interval){
		if(m_controller==null) m_controller=o_st.NewThreadTask(new Task(){
			@Override public void onTask(Task.Status i_st){ m_reading(i_st,i_size_max,i_interval); }
			}).Async();
		return this;
		}
	public String Host(){ return m_uri.getHost(); }
	public String Path(){ return m_uri.getPath(); }
	
	
	//
	// Basics Command ( Receiving )
	//
	public synchronized int BufferSize(){ return m_buffer.position(); }
	/**
	 * Returns false once more than i_max_size bytes are held (0 or less means no cap), otherwise
	 * sleeps and reads; the lock is released during the sleep so callers can drop data meanwhile.
	 */
	public boolean ReadBuffer(int i_max_size,int i_interval){
		synchronized( this ){
			if( i_max_size>0 && m_buffer.position()>i_max_size ) return false;
			}
		Task.Status.Sleep(i_interval);
		return ReadBuffer()>=0;
		}
	/**
	 * A full buffer grows by buffer_block, e.g. a full 4,096 byte buffer becomes 8,192 with the
	 * old bytes copied and position 4,096. Returns the total bytes held, which a non-blocking read
	 * may leave unchanged, or -1 on end of stream or error.
	 */
	public synchronized int ReadBuffer(){
		if( m_buffer.remaining()==0 ){
			ByteBuffer bb_src=m_buffer;
			m_buffer=ByteBuffer.allocate(m_buffer.capacity()+buffer_block);
			m_buffer.put(bb_src.array());
			}
		try{
			if( m_channel.read(m_buffer)<0 ) return -1;	// Failed ( or End-Of-File)
			else return m_buffer.position(); 			// Actually read
			}
		catch(Throwable e){ status=e.toString();}
		return -1;										// Failed ( or End-Of-File)
		}
	public synchronized byte[] DropBuffer(int i_length){
		// Without a reader task nothing else fills the buffer, so each drop first does one read of
		// its own.
		if( m_controller==null ) ReadBuffer();
		byte dest[]=null;
		do{
			if( i_length>m_buffer.position() ) break;
			ByteBuffer bb_ret=ByteBuffer.allocate(i_length);
			bb_ret.put(m_buffer.array(),0,i_length);
			int rem=m_buffer.position()-i_length; 
			// The remainder moves to a fresh buffer rounded up to whole blocks, e.g. 5,000 held
			// and 1,000 dropped leaves 4,000 in 4,096; exactly 4,096 left gives 8,192.
			ByteBuffer bb_new=ByteBuffer.allocate((rem/buffer_block+1)*buffer_block);
			bb_new.put(m_buffer.array(),i_length,rem);
			m_buffer=bb_new;
			dest=bb_ret.array();
			}while(false);
		return dest;
		}
	public synchronized byte[] DropBuffer(byte i_pattern[]){
		if( m_controller==null ) ReadBuffer();
		byte dest[]=null;
		// Tries each start offset and returns everything up to and including the first full match,
		// e.g. a two-byte pattern at offsets 10 and 11 drops 12 bytes; a null or empty pattern, or
		// no match yet, gives null.
		if( i_pattern!=null && i_pattern.length>0 ){
			byte buff[]=m_buffer.array();
			for(int s=0;s!=m_buffer.position();s++){
				int l=0;
				while(true){
					if( l==i_pattern.length  ) return DropBuffer(s+l);
					else if( s+l>=m_buffer.position() || buff[s+l]!=i_pattern[l] ) break;
					l++;
					}
				}
			}
		return dest;
		}
	public synchronized void DebugBuffer(OutputStream o_st){try{ o_st.write(m_buffer.array(),0,m_buffer.position());}catch(Throwable e){}}
	public boolean CloseWrite(){
		try{ m_channel.socket().shutdownOutput(); }
		catch(Throwable e){ status=e.toString(); }
		return false;
		}
	
	
	//
	// Basics Command ( Sending )
	//
	public int WriteSocket(ByteBuffer i_data){
		int ret=-1;
		try{ ret=m_channel.write(i_data); }catch(Throwable e){}
		return ret;
		}
    public int WriteSocket(byte[] i_data){ return WriteSocket(ByteBuffer.wrap(i_data)); }
	
    
	
	//
	// Privates
	//
	private final Scope		m_scope;
	private final Uri 			m_uri;
	private Task.Controller 			m_controller;
	private ByteBuffer 			m_buffer;
	private SocketChannel 		m_channel;
	/**
	 * ret starts at -1, so a task stopped before the first poll never reads; a failed connect also
	 * skips reading.
	 */
	private void m_reading(Task.Status i_st,int i_max_size,int i_interval){
		int ret=-1;
		while(i_st.Continue()){
			ret=Connecting(i_interval);
			if( ret!=0 ) break;
			}
		if( ret>=0 ) while(i_st.Continue()){ if( !ReadBuffer(i_max_size,i_interval) ) break; }
		}
	}
