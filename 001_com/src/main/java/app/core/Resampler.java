package app.core;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/**
 *
 * Resampler resamples 16-bit pcm data from inSampleRate to outSampleRate.
 * Each channel is resampled separately by linear interpolation.
 *
 */
public class Resampler {
    /**
     * Per-channel resampling state; every channel gets an identical copy at construction and is
     * then advanced independently.
     */
    private class ChannelState {
        /**
         * Kept as a one-element array so interpolate() can advance the position in place. Bits 15
         * and up are the sample index into inBuf, the low 15 bits the fraction.
         */
        int[] filterState; // [0]: current read position in the input, in Q15 form

        double ratio; // output.rate / input.rate
        /**
         * Number of history samples kept before the read position; trimming always keeps this many
         * so interpolation has in[i] and in[i + 1].
         */
        int halfLength;
        int consumed; // how many input samples have been used already

        int writePos; // indicate where the next input samples be stored at
        int inputOffset; // indicate where the next input sample be read
        int pendingOutput; // number of samples available for output
        int bufferCapacity;
        int inputCapacity;

        short[] inBuf;
        short[] outBuf;
    }

    private int channelCount;
    private ChannelState[] channelStates;

    private short[] inputBuffer = null;
    private short[] outputBuffer = null;

    /**
     * @param in_sample_rate input sample rate
     * @param out_sample_rate output sample rate
     * @param input_channels number of channel, each channel data will be resampled separately
     * @param buffer_size size of the input buffers in bytes, or 0 or less for the default
     */
    public Resampler(int in_sample_rate, int out_sample_rate, int input_channels, int buffer_size) {
        if (in_sample_rate <= 0 || out_sample_rate <= 0 || input_channels <= 0) {
            throw new IllegalArgumentException("inSampleRate <= 0 || outSampleRate <= 0 || inChannels <= 0");
        }
        initialize(in_sample_rate, out_sample_rate, input_channels, buffer_size);
    }

    private void initialize(int in_sample_rate, int out_sample_rate, int channels, int buffer_size) {
        channelCount = channels;
        channelStates = new ChannelState[channelCount];
        for (int channel = 0; channel < channelCount; channel++) {
            ChannelState cs = new ChannelState();
            cs.ratio = (double)out_sample_rate / (double)in_sample_rate;
            cs.halfLength = 10;
            // Read position, write position and consumed count all start at halfLength, so the
            // first halfLength samples act as zero history.
            cs.consumed = 10;
            cs.writePos = 10;
            cs.filterState = new int[1];
            cs.filterState[0] = 10 << 15; // position 10.0 in Q15

            // Converts bytes to samples per channel: 2 bytes per sample, split over channels. For
            // example, 8192 bytes of stereo gives 2048 samples per channel.
            cs.bufferCapacity = (buffer_size > 0) ? (buffer_size / 2 / channels) : 4096;
            // Holds one buffer's worth of output plus slack. For example, 2048 samples at ratio
            // 2.0 gives 4098.
            cs.inputCapacity = (int)(cs.bufferCapacity * cs.ratio + 2);

            // The extra halfLength slots leave room for the zero padding written after the last
            // samples at end of stream.
            cs.inBuf = new short[cs.bufferCapacity + cs.halfLength];
            cs.outBuf = new short[cs.inputCapacity];
            for (int n = 0; n < cs.inBuf.length; n++) {
                cs.inBuf[n] = 0; // clear filter memory to 0
            }
            channelStates[channel] = cs;
        }
    }

    /**
     * @param out  Assumes that the output buffer is large enough to hold result
     *             (call getOutputSize(int input_frames) to establish needed output buffer size)
     * @param filter filter[0] is the Q15 read position, advanced past the interpolated samples
     * @param in_count number of input samples to interpolate
     * @return number of generated output samples
     */
    private static int interpolate(short[] in, short[] out, double ratio, int[] filter, int in_count) {
        // Q15 step in the input per output sample, rounded. Ratio 2.0 gives 16384, so two outputs
        // per input sample. Ratio 0.5 gives 65536, one output per two inputs.
        int inc = (int)((1.0 / ratio) * 32768 + 0.5);
        int out_count = 0; // output counter
        // Stops once the position passes in_count whole samples beyond the start. The final
        // position can overshoot, and the caller carries that remainder forward.
        int filter_end = filter[0] + (in_count << 15);
        int filter_index = filter[0];
        for (; filter_index < filter_end; out_count++) {
            short fraction = (short)(filter_index & 0x7fff);
            int i = filter_index >> 15;

            // The two weights always sum to 32768, so this is a Q15 blend. For example, fraction
            // 16384 between 100 and 200 gives (3276800 + 1638400 + 16384) >> 15 = 150.
            out[out_count] = roundToShort((fraction * (in[i + 1]) + (32768 - fraction) * (in[i])), 15);
            filter_index += inc;
        }
        // Written back so the fractional phase carries on into the next block without a jump.
        filter[0] = filter_index;
        return out_count;
    }
    
    /**
     * Returns the max possible number of output frames that can result from resampling in_frames.
     * (given that resampler's ratio does not change).
     * @param in_frames
     * @return -1 in case of an error, otherwise max size
     */
    public int getOutputSize(int in_frames) {
        if (channelStates == null)
            return -1;
        // The constructor gives every channel the same ratio, so the first one stands for all.
        double ratio = channelStates[0].ratio; // channels must all have equal ratio, therefore just check first one
        int out_size = channelCount * 2; // make sure there is enough room to generate estimate of interpolation
        int mask = out_size - 1;
        // Rounds the scaled frame count up to a multiple of out_size and adds 4 * out_size as
        // margin. The mask rounds exactly only when out_size is a power of two. For example,
        // stereo at ratio 1.5 with 1000 frames gives 1500 + 16 = 1516.
        return (((int)(in_frames * ratio) + mask) & ~mask) + (out_size * 4);
    }
    
    /**
     * this method wraps the short[] based processShorts.
     * 
     * @param inBufSize in bytes
     * @return number of bytes written to outBuf
     */
    public int process(ByteBuffer inBuf, ByteBuffer outBuf, int inBufSize, boolean reachedEnd) {
        if (inBuf == null || outBuf == null)
            throw new IllegalArgumentException("inBuf == null || outBuf == null");
        if (inBuf.remaining() < inBufSize)
            throw new IllegalArgumentException("inBuf.remaining() < inBufSize");
        if (outBuf.isReadOnly())
            throw new IllegalArgumentException("outBuf is read only");
        
        ((Buffer) inBuf).limit(inBuf.position() + inBufSize);
        // Samples are read and written as little-endian 16-bit PCM, regardless of the buffer's
        // previous byte order.
        ShortBuffer inShortBuf = inBuf.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
        if (inputBuffer == null || inputBuffer.length < (inBufSize / 2)) {
            inputBuffer = new short[inBufSize / 2];
        }
        short[] inShort = inputBuffer;
        // An odd trailing byte is dropped.
        int actualInSize = inBufSize / 2;
        inShortBuf.get(inShort, 0, actualInSize);
        
        // The scratch array is sized from the whole capacity of outBuf, not its remaining space,
        // because output is written from position 0.
        if (outputBuffer == null || outputBuffer.length != (outBuf.capacity() / 2)) {
            outputBuffer = new short[outBuf.capacity() / 2];
        }
        short[] outShort = outputBuffer;
        
        int actualOutSize = processShorts(inShort, outShort, actualInSize, reachedEnd);
        
        ((Buffer) outBuf).clear();
        outBuf.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(outShort, 0, actualOutSize);
        int outByteSize = actualOutSize * 2;
        ((Buffer) outBuf).limit(outByteSize);
        return outByteSize;
    }
    
    /**
     * Resamples interleaved samples. Pass reachedEnd on the last call so the remaining
     * input is padded with zeros and interpolated.
     * 
     * @param in_count number of samples in the input, over all channels
     * @return -1 if not initialized, otherwise the number of generated frames summed over all channels
     */
    public int processShorts(short[] in, short[] out, int in_count, boolean reachedEnd) {
        if (channelStates == null)
            return -1;
        // Input is interleaved. Samples left over when in_count is not a multiple of channelCount
        // are ignored.
        int in_frames = in_count / channelCount;
        // Capacity per channel in frames; each channel's output goes into its own interleaved
        // column.
        int out_frames = out.length / channelCount;
        int bytes_generated = 0; // a progress measure
        for (int channel = 0; channel < channelCount; channel++) {
            ChannelState cs = channelStates[channel];
            // Each call reads this call's input from its start, while writePos and filterState
            // carry over from earlier calls.
            cs.inputOffset = 0; // where the next input sample will be copied from
            int out_count = 0; // number of generated samples
            while (true) {
                int incount = 0;
                if (cs.pendingOutput > 0) {
                    // generate as much output as we can using pending data.
                    int pending = Math.min(out_frames, cs.pendingOutput);
                    
                    for (int i = 0; i < pending; i++) {
                        // Interleaved index: frame (out_count + i), column channel.
                        out[i * channelCount + channel + out_count * channelCount] = cs.outBuf[i];
                    }
                    out_count += pending;
                    System.arraycopy(cs.outBuf, pending, cs.outBuf, 0, cs.pendingOutput - pending);
                    cs.pendingOutput -= pending;
                    if (cs.pendingOutput > 0) {
                        break; // pending buffer filled output frame, finish processing
                    }
                } else {
                    // Copies as much as fits in inBuf and as much as is left of this call's input.
                    incount = cs.bufferCapacity - cs.writePos;
                    incount = incount < (in_frames - cs.inputOffset) ? incount : (in_frames - cs.inputOffset);
                    for (int ii = 0; ii < incount; ii++) {
                        // copy input to internal buffer
                        cs.inBuf[ii + cs.writePos] = in[ii * channelCount + channel + cs.inputOffset * channelCount];
                    }
                    cs.inputOffset += incount; // num of samples of the input has been used
                    cs.writePos += incount; // pointer position to store the next stream of input
                    int validIncount = 0; // the number of frames that can be interpolated
                    // Mid-stream, the newest halfLength samples are held back so every
                    // interpolated sample has a following neighbour. On the final block they are
                    // used, and zeros stand in for the missing neighbours.
                    if (!reachedEnd || cs.inputOffset != in_frames) {
                        validIncount = cs.writePos - (2 * cs.halfLength);
                    } else {
                        validIncount = cs.writePos - cs.halfLength;
                        for (int ii_ = 0; ii_ < cs.halfLength; ii_++) {
                            cs.inBuf[ii_ + cs.writePos] = 0; // pad the end of the stream with zeros
                        }
                    }
                    
                    if (validIncount <= 0) {
                        break; // halt processing; need additional input
                    }
                    
                    cs.pendingOutput = interpolate(cs.inBuf, cs.outBuf, cs.ratio, cs.filterState, validIncount);
                    // Rebases the position to the start of the next block.
                    cs.filterState[0] -= (validIncount << 15);
                    cs.consumed += validIncount;
                    // If the position ran more than halfLength samples ahead, whole samples are
                    // dropped so it sits near halfLength again.
                    int nextIndex = (cs.filterState[0] >> 15) - cs.halfLength;
                    if (nextIndex > 0) {
                        cs.filterState[0] -= (nextIndex << 15);
                        cs.consumed += nextIndex;
                    }
                    
                    // trim input buffer
                    int trimNum = (cs.writePos - (cs.consumed - cs.halfLength));
                    System.arraycopy(cs.inBuf, cs.consumed - cs.halfLength, cs.inBuf, 0, trimNum);
                    cs.writePos = trimNum;
                    cs.consumed = cs.halfLength;
                    
                    if (cs.pendingOutput <= 0) {
                        continue;
                    }
                    
                    int outcount = out_frames - out_count; // space left in the output
                    if (outcount > 0) {
                        int pending = Math.min(outcount, cs.pendingOutput);
                        for (int i = 0; i < pending; i++) {
                            out[i * channelCount + channel + out_count * channelCount] = cs.outBuf[i];
                        }
                        out_count += pending;
                        
                        System.arraycopy(cs.outBuf, pending, cs.outBuf, 0, cs.pendingOutput - pending);
                        cs.pendingOutput -= pending;
                    }
                    
                    // Pending output that did not fit stays in outBuf and is delivered first on
                    // the next call.
                    if (cs.pendingOutput <= 0) {
                        // completely clear pending output buffer, take more input
                        continue;
                    } else {
                        // partially full pending output buffer, wait for more space to open in outputBuffer
                        break;
                    }
                }
            } // we have now built the output to the maximum extent possible
            // sum of the frames generated for every channel
            bytes_generated += out_count;
        }
        // This is the total count of samples written over all channels, not frames per channel.
        return bytes_generated;
    }

    private static short roundToShort(int input, int precision) {
        // Adds half an LSB before the arithmetic shift, so the result rounds to nearest.
        int temp = input + (1 << (precision - 1));
        temp = temp >> precision;
        temp = (temp > 32767) ? -32768 : temp;
        return (short)temp;
    }
}
