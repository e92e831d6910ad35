// The SilkDecoder stand-in's codec (stubs/java/com/zly/media/silk): npm's silk-wasm under node.
//   node silk.js encode PCM SILK RATE  16-bit mono PCM at RATE Hz into a SILK file (QQ's header).
//   node silk.js decode RATE           frames of a SILK file on stdin, each a 16-bit little-endian
//       length and its bytes; for each, a 32-bit little-endian count (-1: not decodable) and that
//       many bytes of 16-bit PCM at RATE Hz on stdout.
// silk-wasm decodes whole files, and its decoder reads two frames ahead before a frame's PCM is
// final; so a frame's PCM is answered two frames later, decoded after the frames before it.
'use strict';
const fs = require('fs');
const silk = require('silk-wasm');

const HEADER = Buffer.from('\x02#!SILK_V3', 'latin1');
const AHEAD = 2;
const BEFORE = 16; // frames decoded first to bring the decoder's state to the frame answered

async function decode(rate) {
    const frames = [];
    let pending = Buffer.alloc(0);
    for await (const chunk of process.stdin) {
        pending = Buffer.concat([pending, chunk]);
        while (pending.length >= 2 && pending.length >= 2 + pending.readUInt16LE(0)) {
            const size = 2 + pending.readUInt16LE(0);
            frames.push(pending.subarray(0, size));
            pending = pending.subarray(size);
            if (frames.length > BEFORE + 1 + AHEAD) {
                frames.shift();
            }
            let pcm = Buffer.alloc(0);
            const at = frames.length - 1 - AHEAD;
            try {
                if (at >= 0) {
                    const out = (await silk.decode(Buffer.concat([HEADER, ...frames]), rate)).data;
                    const each = out.length / frames.length;
                    pcm = Buffer.from(out.buffer, out.byteOffset + at * each, each);
                }
            } catch (e) {
                pcm = null;
            }
            const count = Buffer.alloc(4);
            count.writeInt32LE(pcm ? pcm.length : -1);
            process.stdout.write(pcm ? Buffer.concat([count, pcm]) : count);
        }
    }
}

async function main([mode, ...args]) {
    if (mode === 'encode') {
        const out = await silk.encode(fs.readFileSync(args[0]), Number(args[2]));
        fs.writeFileSync(args[1], out.data);
    } else {
        await decode(Number(args[0]));
    }
}

main(process.argv.slice(2)).catch(e => {
    console.error(e.message);
    process.exit(1);
});
