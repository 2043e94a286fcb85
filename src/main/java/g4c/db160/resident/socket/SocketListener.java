package g4c.db160.resident.socket;

import g4c.dc000.lib.log.Logger;
import g4c.dc000.lib.net.NetException;
import g4c.dc000.lib.net.SimpleSocketDaemon;
import g4c.dc000.lib.pool.Poolable;
import g4c.dc000.socketserver.Request;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.IOException;

/**
 * Pooled handler for one connection. It reads a 4-byte big-endian length and then that many bytes,
 * answers with the same framing, then closes the connection and returns itself to the pool.
 */
public class SocketListener implements Runnable, Poolable{

	private SimpleSocketDaemon daemon = null;
	
	private int connectionId;
	
	//BufferedInputStream (입력 스트림 버퍼)
	private BufferedInputStream inStream = null;
	//BufferedOutputStream (출력 스트림 버퍼)
	private BufferedOutputStream outStream = null;
	
	
	//바이트 데이터 최대 수신 사이즈(1메가)
	private static final int MAX_SIZE_OF_MESSAGE = 1048576;
	
	public void initialize() {
		// SocketListener initialize 하지 않음		
	}
	/**
	 * Must run before run(). If stream lookup fails, the exception is only printed and the stream
	 * fields keep their previous values.
	 */
	public void setInitialInfo(Request p_oRequest) {
		this.daemon = p_oRequest.getDaemon();
		//connection id 설정
		this.connectionId = p_oRequest.connectionId;
		try {
			//inStream 할당(buffer size : 2048byte)
			this.inStream = new BufferedInputStream(this.daemon.getInputStream(connectionId), 2048);
			//outStream 할당(buffer size : 2048byte)
			this.outStream = new BufferedOutputStream(this.daemon.getOutputStream(connectionId), 2048);
		} catch (NetException ne) {
			ne.printStackTrace();
		}
	}
	public void run() {
		byte[] lm_bRecvData = null;
		byte[]  lm_bResult = null;
		int lm_iRecvDataLength = 0;
		
		try {
			lm_iRecvDataLength = recvHeader();
			if (lm_iRecvDataLength < 0) {
				throw new Exception("받은 데이터 길이가 올바르지 않습니다.");
			}
			lm_bRecvData = new byte[lm_iRecvDataLength];				
			readAllByte(lm_bRecvData, 0, lm_iRecvDataLength);
			
			// The request body is split on "|" into the four check fields.
			lm_bResult = JuminJoint.juminJoint(lm_bRecvData, "|");
			
			sendHeader(lm_bResult);
			
			sendData(lm_bResult);
		} catch (IOException e) {
			e.printStackTrace();
			Logger.err.println(e.toString());
			try {
				byte[] errorMessage = "SocketServer와 Client간의 송수신 오류".getBytes();
				sendHeader(errorMessage);
				sendData(errorMessage);
			} catch(Exception ex) {
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Logger.err.println(ex.toString());
			try {
				byte[] errorMessage = "Client 호출시 일반적인 오류".getBytes();
				//메시지 길이송신
				sendHeader(errorMessage);
				//메시지 송신내용
				sendData(errorMessage);
			} catch(Exception ex1) {
			}
		} finally {
			// Closing before returning to the pool leaves both streams null, so the next borrower
			// starts fresh through setInitialInfo.
			this.closeConnection();
			//객체 풀에 반환
			SocketServer.pool.put(this);
		}

	}

	public void closeConnection() {
		// ----- outStream 관련 객체 닫고 null 초기화 작업
		if (this.outStream != null) {
			try {
				this.outStream.close();
				this.outStream = null;
			} catch (IOException e) {	
				
			}
			Logger.info.println("outStream closed");				
		}
		// ----- inStream 관련 객체 닫고 null 초기화 작업
		if (this.inStream != null) {
			try {
				this.inStream.close();
				this.inStream = null;
			} catch (IOException e) {	
			
			}
			Logger.info.println("inStream closed");
		}
		try {
			this.daemon.do_Disconnect(this.connectionId);
		} catch (NetException ne) {
			ne.printStackTrace();
		}
	}
	public void close() {
	
	}

	//전송받을 데이터 길이를 알아냄(4byte 헤더)
	private int recvHeader() throws IOException{
		//헤더 읽기
		int dataLength = 0;
		byte[] recvHeader = new byte[4];
		// The four bytes may come in several reads; end of stream before all four is a bad header.
		int headerLength = 0, n;
		while (headerLength < 4 && (n = inStream.read(recvHeader, headerLength, 4 - headerLength)) >= 0)
			headerLength += n;
		if (headerLength < 4) {
			Logger.info.println("받은 데이터 헤더가 형식에 맞지 않습니다.");
			dataLength = -1;
			return dataLength;
		}

		//헤더 해석 시작
		int b1 = recvHeader[0];
		int b2 = recvHeader[1];
		int b3 = recvHeader[2];
		int b4 = recvHeader[3];
		b1 &= 0xff;
		b2 &= 0xff;
		b3 &= 0xff;
		b4 &= 0xff;
		// Big-endian: bytes 00 00 01 00 give 256.
		dataLength = b1 << 24 | b2 << 16 | b3 << 8 | b4;
				
		// A length with the top bit set (negative) or above 1048576 becomes -1, which run()
		// rejects before allocating.
		if (dataLength < 0 || MAX_SIZE_OF_MESSAGE < dataLength) {
			dataLength = -1;
		}
		return dataLength;
	}
	
	//바이트 데이터 수신(전문 읽기)-(네트워크를 통한 데이터 전송의 특성상 패킷단위로 전송되기 때문에 한번의 장비 읽기로 데이터가 읽히지 않는경우가 있음) 
	private void readAllByte(byte[] buf, int offset, int length) throws Exception {
		// Later reads store at totalReadByteNum rather than offset plus it, so callers pass offset
		// 0. End of stream before length bytes throws EOFException.
		try {
			//지금까지 읽은 총 양
			int totalReadByteNum = 0;

			//데이터 읽기(read)
			//읽어들인 바이트 수 리턴(1회 socket 에서 읽힌 메세지 길이)
			int tempReadByte = this.inStream.read(buf, offset, length);

			//스트림 끝에 도달한 경우
			if (tempReadByte == -1)
				throw new EOFException();

			//총 읽은 양 증가
			totalReadByteNum += tempReadByte;
			//메세지가 읽어야할 총 길이와 다를경우
			while (totalReadByteNum < length) {
				//읽어들여야할 남은 전문길이
				int reReadToByteNum = length - totalReadByteNum;
				
				//데이터 읽기(read)
				//읽어들인 바이트 수 리턴(1회 socket 에서 읽힌 메세지 길이)
				int reReadByteNum = this.inStream.read(buf, totalReadByteNum, reReadToByteNum);

				//스트림 끝에 도달한 경우
				if (reReadByteNum == -1)
					throw new EOFException();
				
				//총 읽은 양에 현재 읽은양을 추가
				totalReadByteNum += reReadByteNum;
			}
		} catch (Exception e) {
			throw e;
		}
	}
	
	//전송할 데이터 길이(4byte 헤더)를 송신
	private void sendHeader(byte[] data) throws IOException {
		//헤더 버퍼
		byte[] sendHeader = new byte[4];
		
		//전문 시작
		int value = data.length;
		// Unsigned shifts write the length big-endian, mirroring recvHeader: 256 becomes 00 00 01
		// 00.
		int b1 = (value >>> 24) & 0xff;
		int b2 = (value >>> 16) & 0xff;
		int b3 = (value >>> 8) & 0xff;
		int b4 = (value >>> 0) & 0xff;

		//전문 작성
		sendHeader[0] = (byte) b1;
		sendHeader[1] = (byte) b2;
		sendHeader[2] = (byte) b3;
		sendHeader[3] = (byte) b4;
		
		//전문 송신
		this.outStream.write(sendHeader, 0, sendHeader.length);
		this.outStream.flush();
	}	
	
	//전문 데이터 송신
	private void sendData(byte[] data) throws IOException {
		this.outStream.write(data, 0, data.length);
		this.outStream.flush();
	}
	
}
